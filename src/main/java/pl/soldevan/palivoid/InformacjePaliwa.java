package pl.soldevan.palivoid;

public class InformacjePaliwa {

	public int id;
	public String nazwa;
	public double cena;
	public int zmianaCeny;	// 0 - brak zmiany, 1 - cena sie obnizyla, 2 - cena sie podwyzszyla
	public long dataEdycji;

	@Override
	public String toString()
	{
		return "{id: "+id+", nazwa: "+nazwa+", cena: "+cena+", zmianaCeny: "+zmianaCeny+"}";
	}
	
}
