package pl.soldevan.palivoid;

class ProstaOdpowiedzSerwera {
	/**
	 * Wynik operacji - udane/nieudane dodanie wartości
	 */
	public boolean result;
	/**
	 * Błąd (o ile jakaś operacja się nie udała)
	 */
	public String error;
}
