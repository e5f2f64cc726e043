package pl.soldevan.palivoid;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
