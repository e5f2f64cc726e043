package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Palivoid's fuel-price server script, which is not part of this repository.
 * A plain HTTP server on 127.0.0.1 that keeps its accounts, stations, prices and fuel types in
 * memory and answers the app's form POSTs (palivoid_action = rejestracja, logowanie, lista_paliw,
 * search, ceny_paliw, ceny_paliw_info, nowa_stacja, aktualizacja_stacji, aktualizacja_cen,
 * usun_stacje) with the JSON that the app reads.
 *
 * Run: java stubs/server/FuelServer.java PORT, then start the app with
 * -Dpalivoid.serwer=http://127.0.0.1:PORT/server/server.php
 */
public class FuelServer implements HttpHandler {

	static final int PODSTAWOWE_PALIWA = 4;
	private static final double PROMIEN_ZIEMI_KM = 6371.0;
	private static final Pattern POLE_PALIWA = Pattern.compile("palivoid_paliwa\\[([^\\]]*)\\]\\[(\\w+)\\]");

	static class Cena {
		double cena;
		int zmianaCeny;
		long dataEdycji;
	}

	static class Stacja {
		int id;
		String nazwa, adres, miasto;
		int wojewodztwoId;
		double szerokosc, dlugosc;
		final Map<Integer, Cena> ceny = new TreeMap<>();
	}

	private final Map<String, String> konta = new HashMap<>();
	private final Map<Integer, Stacja> stacje = new TreeMap<>();
	private final Map<Integer, String> typyPaliw = new TreeMap<>();
	private long czasListyPaliw = 0;
	private int nastepnaStacja = 1;
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		FuelServer serwer = new FuelServer();
		serwer.start(Integer.parseInt(args[0]));
		System.out.println("Fuel server stand-in on " + serwer.url());
	}

	/** Starts on 127.0.0.1 at the given port (0: a free one). */
	public FuelServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/server/server.php";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String tresc = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String odpowiedz;
		try {
			odpowiedz = obsluz(formularz(tresc));
		} catch (BrakPola e) {
			odpowiedz = blad("Brak pola " + e.getMessage());
		}
		byte[] bajty = odpowiedz.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bajty.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bajty);
		}
	}

	static Map<String, String> formularz(String tresc) {
		Map<String, String> pola = new LinkedHashMap<>();
		for (String para : tresc.split("&")) {
			if (para.isEmpty()) {
				continue;
			}
			int i = para.indexOf('=');
			String klucz = i < 0 ? para : para.substring(0, i);
			String wartosc = i < 0 ? "" : para.substring(i + 1);
			pola.put(URLDecoder.decode(klucz, StandardCharsets.UTF_8), URLDecoder.decode(wartosc, StandardCharsets.UTF_8));
		}
		return pola;
	}

	static class BrakPola extends RuntimeException {
		BrakPola(String pole) {
			super(pole);
		}
	}

	private static String pole(Map<String, String> pola, String nazwa) {
		String wartosc = pola.get("palivoid_" + nazwa);
		if (wartosc == null) {
			throw new BrakPola(nazwa);
		}
		return wartosc;
	}

	private static int liczba(Map<String, String> pola, String nazwa) {
		try {
			return Integer.parseInt(pole(pola, nazwa).trim());
		} catch (NumberFormatException e) {
			throw new BrakPola(nazwa);
		}
	}

	private static double ulamek(Map<String, String> pola, String nazwa) {
		try {
			return Double.parseDouble(pole(pola, nazwa).trim());
		} catch (NumberFormatException e) {
			throw new BrakPola(nazwa);
		}
	}

	public synchronized String obsluz(Map<String, String> pola) {
		switch (pola.getOrDefault("palivoid_action", "")) {
		case "rejestracja":
			return rejestracja(pole(pola, "login"), pole(pola, "haslo"));
		case "logowanie":
			return zalogowany(pola) ? ok() : blad("Błędny e-mail lub hasło");
		case "lista_paliw":
			return listaPaliw();
		case "search":
			return szukaj(pola);
		case "ceny_paliw":
		case "ceny_paliw_info":
			return cenyStacji(liczba(pola, "id"));
		case "nowa_stacja":
		case "aktualizacja_stacji":
			return zapiszStacje(pola);
		case "aktualizacja_cen":
			return aktualizujCeny(pola);
		case "usun_stacje":
			return usunStacje(pola);
		default:
			return blad("Nieznana akcja");
		}
	}

	private String rejestracja(String login, String haslo) {
		if (login.isEmpty() || haslo.isEmpty()) {
			return blad("Podaj e-mail i hasło");
		}
		if (konta.containsKey(login)) {
			return blad("Konto o tym adresie e-mail już istnieje");
		}
		konta.put(login, haslo);
		return ok();
	}

	private boolean zalogowany(Map<String, String> pola) {
		String haslo = konta.get(pole(pola, "login"));
		return haslo != null && haslo.equals(pole(pola, "haslo"));
	}

	private String listaPaliw() {
		List<String> elementy = new ArrayList<>();
		for (Map.Entry<Integer, String> typ : typyPaliw.entrySet()) {
			elementy.add(paliwo(typ.getKey(), typ.getValue(), 0, elementy.isEmpty() ? czasListyPaliw : 0, 0));
		}
		return "[" + String.join(",", elementy) + "]";
	}

	private String szukaj(Map<String, String> pola) {
		final double szerokosc = ulamek(pola, "szerokosc");
		final double dlugosc = ulamek(pola, "dlugosc");
		int paliwoId = liczba(pola, "paliwo_id");
		int ilosc = liczba(pola, "ilosc_stacji");
		int promien = liczba(pola, "promien");
		boolean nieaktualne = liczba(pola, "lastupdate") < czasListyPaliw;

		List<Stacja> znalezione = new ArrayList<>();
		for (Stacja s : stacje.values()) {
			if (s.ceny.containsKey(paliwoId) && odleglosc(szerokosc, dlugosc, s) <= promien) {
				znalezione.add(s);
			}
		}
		znalezione.sort(Comparator.comparingDouble(s -> odleglosc(szerokosc, dlugosc, s)));
		List<String> elementy = new ArrayList<>();
		for (Stacja s : znalezione.subList(0, Math.min(Math.max(ilosc, 0), znalezione.size()))) {
			Cena c = s.ceny.get(paliwoId);
			elementy.add("{\"id\":" + s.id + ",\"nazwa\":" + tekst(s.nazwa) + ",\"adres\":" + tekst(s.adres)
					+ ",\"miasto\":" + tekst(s.miasto) + ",\"szerokosc\":" + s.szerokosc + ",\"dlugosc\":" + s.dlugosc
					+ ",\"odleglosc\":" + odleglosc(szerokosc, dlugosc, s) + ",\"cena\":" + c.cena
					+ ",\"zmianaCeny\":" + c.zmianaCeny + ",\"outofdate\":" + nieaktualne
					+ ",\"wojewodztwoId\":" + s.wojewodztwoId + ",\"paliwoId\":" + paliwoId
					+ ",\"dataEdycji\":" + c.dataEdycji + "}");
		}
		return "[" + String.join(",", elementy) + "]";
	}

	/** Great-circle distance in km from a point to a station. */
	static double odleglosc(double szerokosc, double dlugosc, Stacja s) {
		double dSzer = Math.toRadians(s.szerokosc - szerokosc);
		double dDl = Math.toRadians(s.dlugosc - dlugosc);
		double a = Math.pow(Math.sin(dSzer / 2), 2)
				+ Math.cos(Math.toRadians(szerokosc)) * Math.cos(Math.toRadians(s.szerokosc)) * Math.pow(Math.sin(dDl / 2), 2);
		return 2 * PROMIEN_ZIEMI_KM * Math.asin(Math.sqrt(a));
	}

	private String cenyStacji(int id) {
		Stacja s = stacje.get(id);
		if (s == null) {
			return blad("Nieznana stacja");
		}
		List<String> elementy = new ArrayList<>();
		for (Map.Entry<Integer, Cena> c : s.ceny.entrySet()) {
			Cena cena = c.getValue();
			elementy.add(paliwo(c.getKey(), typyPaliw.get(c.getKey()), cena.cena, cena.zmianaCeny, cena.dataEdycji));
		}
		return "[" + String.join(",", elementy) + "]";
	}

	private String zapiszStacje(Map<String, String> pola) {
		if (!zalogowany(pola)) {
			return blad("Błędny e-mail lub hasło");
		}
		boolean nowa = "nowa_stacja".equals(pola.get("palivoid_action"));
		Stacja s = nowa ? new Stacja() : stacje.get(liczba(pola, "id"));
		if (s == null) {
			return blad("Nieznana stacja");
		}
		s.nazwa = pole(pola, "nazwa");
		s.wojewodztwoId = liczba(pola, "wojewodztwo");
		s.miasto = pole(pola, "miasto");
		s.adres = pole(pola, "adres");
		s.szerokosc = ulamek(pola, "szerokosc");
		s.dlugosc = ulamek(pola, "dlugosc");
		if (nowa) {
			s.id = nastepnaStacja++;
			stacje.put(s.id, s);
			zapiszCeny(s, pola);
		}
		return ok();
	}

	private String aktualizujCeny(Map<String, String> pola) {
		if (!zalogowany(pola)) {
			return blad("Błędny e-mail lub hasło");
		}
		Stacja s = stacje.get(liczba(pola, "id"));
		if (s == null) {
			return blad("Nieznana stacja");
		}
		zapiszCeny(s, pola);
		return ok();
	}

	/** Applies the palivoid_paliwa[K][id|nazwa|cena|usun] rows to a station's prices. */
	private void zapiszCeny(Stacja s, Map<String, String> pola) {
		Map<String, Map<String, String>> wiersze = new LinkedHashMap<>();
		for (Map.Entry<String, String> p : pola.entrySet()) {
			Matcher m = POLE_PALIWA.matcher(p.getKey());
			if (m.matches()) {
				wiersze.computeIfAbsent(m.group(1), k -> new HashMap<>()).put(m.group(2), p.getValue());
			}
		}
		long teraz = System.currentTimeMillis() / 1000;
		for (Map<String, String> w : wiersze.values()) {
			int id = Integer.parseInt(w.getOrDefault("id", "0").trim());
			String nazwa = w.getOrDefault("nazwa", "");
			if (id > PODSTAWOWE_PALIWA && !nazwa.isEmpty()) {
				id = typPaliwa(id, nazwa, teraz);
			}
			if (id < 1 || (id > PODSTAWOWE_PALIWA && !typyPaliw.containsKey(id))) {
				continue;
			}
			if ("1".equals(w.get("usun"))) {
				s.ceny.remove(id);
				continue;
			}
			double nowaCena = Double.parseDouble(w.getOrDefault("cena", "0").trim());
			Cena stara = s.ceny.get(id);
			Cena c = new Cena();
			c.cena = nowaCena;
			c.zmianaCeny = stara == null || stara.cena == nowaCena ? 0 : nowaCena < stara.cena ? 1 : 2;
			c.dataEdycji = teraz;
			s.ceny.put(id, c);
		}
	}

	/** The id of the fuel type of that name; a name not known yet becomes a new type. */
	private int typPaliwa(int id, String nazwa, long teraz) {
		for (Map.Entry<Integer, String> typ : typyPaliw.entrySet()) {
			if (typ.getValue().equalsIgnoreCase(nazwa)) {
				return typ.getKey();
			}
		}
		if (typyPaliw.containsKey(id)) {
			id = ((TreeMap<Integer, String>) typyPaliw).lastKey() + 1;
		}
		typyPaliw.put(id, nazwa);
		czasListyPaliw = Math.max(teraz, czasListyPaliw + 1);
		return id;
	}

	private String usunStacje(Map<String, String> pola) {
		if (!zalogowany(pola)) {
			return blad("Błędny e-mail lub hasło");
		}
		return stacje.remove(liczba(pola, "id")) == null ? blad("Nieznana stacja") : ok();
	}

	private static String paliwo(int id, String nazwa, double cena, long zmianaCeny, long dataEdycji) {
		return "{\"id\":" + id + ",\"nazwa\":" + tekst(nazwa) + ",\"cena\":" + cena + ",\"zmianaCeny\":" + zmianaCeny
				+ ",\"dataEdycji\":" + dataEdycji + "}";
	}

	private static String ok() {
		return "{\"result\":true,\"error\":null}";
	}

	private static String blad(String tekst) {
		return "{\"result\":false,\"error\":" + tekst(tekst) + "}";
	}

	/** A JSON string, with everything outside printable ASCII escaped. */
	static String tekst(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
