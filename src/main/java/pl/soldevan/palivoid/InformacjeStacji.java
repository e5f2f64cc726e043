/*
 * Serializable station record passed between activities under the "stacja" key, with location,
 * distance, price data and region index.
 */
package pl.soldevan.palivoid;

import java.io.Serializable;

public class InformacjeStacji implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int id;
	public String nazwa;
	public String adres;
	public String miasto;
	public double szerokosc;
	public double dlugosc;
	public double odleglosc;
	public double cena;
	public int zmianaCeny;
	public boolean outofdate;
	public int wojewodztwoId;
	public int paliwoId;
	public long dataEdycji;
	
}
