/*
 * Holds one weather reading for the menu header. Every field except datetime is static, so all
 * instances share one set of values. The last value written through any instance is what every
 * reader sees. Until it is set, symbol stays at 8.
 */
package weather;

public class WeatherPojo {

	private static String lat = "";
	private static String lon = "";
	private static String place = "";
	private static String vindretning = "";
	private static String vindhastighet = "";
	private static String temperature = "";
	/**
	 * The default 8 makes findWeatherSymbol show weather_8 when no symbol has been parsed.
	 */
	private static int symbol = 8;
	/**
	 * This is the only per-instance field; no getter reads it.
	 */
	private String datetime = "";

	public void setDatetime(String datetime) {

		this.datetime = datetime;
	}

	public static String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public static String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public int getSymbol() {
		return symbol;
	}

	public void setSymbol(int symbol) {
		this.symbol = symbol;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setVindhastighet(String vindhastighet) {

		this.vindhastighet = vindhastighet;
	}

	public String getWindDirection() {
		return this.vindretning;
	}

	public void setVindretning(String vindretning) {
		this.vindretning = vindretning;
	}

}
