/*
 * Drives the weather header of the app's menu. setUpGpsListening takes the last known location and
 * starts a JsonWeatherTask, and that task calls setWeather back with the parsed WeatherPojo.
 * setWeather fills in the place, the temperature and an icon. setForecast, set up separately,
 * makes a tap on the header toggle a five-day forecast panel. The tap does something only once
 * setWeather has shown a temperature.
 */
package weather;

import JSON.ParseJSONForecast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import collection.Store;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import no.obvazo.app.Main;
import no.obvazo.app.R;

public class Weather {

	/**
	 * Uses default Criteria and asks only for enabled providers. Every exception is swallowed, so
	 * a missing permission or provider simply means no weather request is made.
	 */
	public void setUpGpsListening(Context main) {

		try {
			LocationManager mgr = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			String best = mgr.getBestProvider(criteria, true);

			// A null result means no provider is enabled, and the lookup is skipped.
			if (best != "" && best != null) {

				// If no last fix exists this is null, and makeUseOfNewLocation then throws into
				// the empty catch below, so no request is made.
				Location location = mgr.getLastKnownLocation(best);

				makeUseOfNewLocation(location, main);
			}

		} catch (Exception ex) {

		} finally {

		}

	}

	public void makeUseOfNewLocation(Location location, Context main) {

		// Concatenation with "" turns the doubles into strings, in the latitude-then-longitude
		// order that JsonWeatherTask expects.
		new JsonWeatherTask(main).execute(location.getLatitude() + "", location.getLongitude() + "");
	}

	/**
	 * The context must be an Activity, because every view lookup casts it.
	 */
	@SuppressLint({ "DefaultLocale", "NewApi" })
	public void setWeather(WeatherPojo wp, Context context) {

		// Weather
		TextView txtWeatherLocationMenu = (TextView) ((Activity) context).findViewById(R.id.txtWeather);
		TextView txtDegreesMenu = (TextView) ((Activity) context).findViewById(R.id.txtGrader);

		// The checks run in order, so longer names end up smaller: a 12-character place is set to
		// 16 and then to 13, and an 8-character place stays at 16.
		if ((wp.getPlace()).length() > 5) {
			txtWeatherLocationMenu.setTextSize(16);
		}
		if ((wp.getPlace()).length() > 10) {
			txtWeatherLocationMenu.setTextSize(13);
		}

		// An empty temperature means no data. Blanking txtGrader here also keeps setForecast's
		// click handler inactive.
		if (wp.getTemperature().equals("")) {

			txtWeatherLocationMenu.setText("");
			txtDegreesMenu.setText("");
		} else {

			txtWeatherLocationMenu.setTypeface(Store.getTypeface());
			txtDegreesMenu.setTypeface(Store.getTypeface());

			txtWeatherLocationMenu.setText(wp.getPlace().toUpperCase());

			((LinearLayout) ((Activity) context).findViewById(R.id.linOpenW)).setVisibility(View.VISIBLE);
			txtWeatherLocationMenu.setVisibility(View.VISIBLE);
			txtDegreesMenu.setVisibility(View.VISIBLE);

			txtDegreesMenu.setText(wp.getTemperature() + "°");

			ImageView imgWeatherIconMenu = (ImageView) ((Activity) context).findViewById(R.id.imgWeather);

			// View.setBackground needs API 16; on older devices the icon is left unchanged.
			if (Build.VERSION.SDK_INT >= 16) {
				imgWeatherIconMenu.setBackground(findWeatherSymbol(wp.getSymbol(), context));
			}

		}

	}

	/**
	 * Maps the feed's symbol code to a drawable. Codes 0 and 1 share weather_1, and codes 20 to 22
	 * reuse weather_4. Any other code returns null, and setBackground(null) removes the icon.
	 */
	public Drawable findWeatherSymbol(int symbol, Context context) {

		Drawable ret = null;

		if (symbol == 0) {
			ret = context.getResources().getDrawable(R.drawable.weather_1);
		}
		if (symbol == 1) {
			ret = context.getResources().getDrawable(R.drawable.weather_1);
		}
		if (symbol == 2) {
			ret = context.getResources().getDrawable(R.drawable.weather_2);
		}
		if (symbol == 3) {
			ret = context.getResources().getDrawable(R.drawable.weather_3);
		}
		if (symbol == 4) {
			ret = context.getResources().getDrawable(R.drawable.weather_4);
		}
		if (symbol == 5) {
			ret = context.getResources().getDrawable(R.drawable.weather_5);
		}
		if (symbol == 6) {
			ret = context.getResources().getDrawable(R.drawable.weather_6);
		}
		if (symbol == 7) {
			ret = context.getResources().getDrawable(R.drawable.weather_7);
		}
		if (symbol == 8) {
			ret = context.getResources().getDrawable(R.drawable.weather_8);
		}
		if (symbol == 9) {
			ret = context.getResources().getDrawable(R.drawable.weather_9);
		}
		if (symbol == 10) {
			ret = context.getResources().getDrawable(R.drawable.weather_10);
		}
		if (symbol == 11) {
			ret = context.getResources().getDrawable(R.drawable.weather_11);
		}
		if (symbol == 12) {
			ret = context.getResources().getDrawable(R.drawable.weather_12);
		}
		if (symbol == 13) {
			ret = context.getResources().getDrawable(R.drawable.weather_13);
		}
		if (symbol == 14) {
			ret = context.getResources().getDrawable(R.drawable.weather_14);
		}
		if (symbol == 15) {
			ret = context.getResources().getDrawable(R.drawable.weather_15);
		}
		if (symbol == 16) {
			ret = context.getResources().getDrawable(R.drawable.weather_16);
		}
		if (symbol == 17) {
			ret = context.getResources().getDrawable(R.drawable.weather_17);
		}
		if (symbol == 18) {
			ret = context.getResources().getDrawable(R.drawable.weather_18);
		}
		if (symbol == 19) {
			ret = context.getResources().getDrawable(R.drawable.weather_19);
		}
		if (symbol == 20) {
			ret = context.getResources().getDrawable(R.drawable.weather_4);
		}
		if (symbol == 21) {
			ret = context.getResources().getDrawable(R.drawable.weather_4);
		}
		if (symbol == 22) {
			ret = context.getResources().getDrawable(R.drawable.weather_4);
		}

		return ret;
	}

	/**
	 * The views are looked up once and captured by the final locals that the click listener uses.
	 */
	public void setForecast(final Main context, final Tracker tracker) {

		final LinearLayout linOpenWeather = (LinearLayout) context.findViewById(R.id.linOpenW);
		final LinearLayout linWeather = (LinearLayout) context.findViewById(R.id.linWeather);
		final LinearLayout linWeather2 = (LinearLayout) context.findViewById(R.id.linWeather2);

		// The three arrays are parallel, with index 0 to 4 forming one forecast slot each, and
		// they are passed together to ParseJSONForecast.
		final TextView[] txtsDay = {

		(TextView) context.findViewById(R.id.wtxtDay1), (TextView) context.findViewById(R.id.wtxtDay2),
				(TextView) context.findViewById(R.id.wtxtDay3), (TextView) context.findViewById(R.id.wtxtDay4),
				(TextView) context.findViewById(R.id.wtxtDay5)

		};

		final ImageView[] imgs = {

		(ImageView) context.findViewById(R.id.wImgMon), (ImageView) context.findViewById(R.id.wImgTue),
				(ImageView) context.findViewById(R.id.wImgWed), (ImageView) context.findViewById(R.id.wImgThu),
				(ImageView) context.findViewById(R.id.wImgFri)

		};

		final TextView[] txts = {

		(TextView) context.findViewById(R.id.wTxtMon), (TextView) context.findViewById(R.id.wTxtTue),
				(TextView) context.findViewById(R.id.wTxtWed), (TextView) context.findViewById(R.id.wTxtThu),
				(TextView) context.findViewById(R.id.wTxtFri)

		};

		linOpenWeather.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the temperature text that setWeather wrote; while it is empty, taps are
				// ignored.
				if (!((TextView) context.findViewById(R.id.txtGrader)).getText().toString().equals("")) {
					if (linWeather.getVisibility() == View.GONE) {

						Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
						// The forecast is filled in on every opening, before the panel becomes
						// visible.
						new ParseJSONForecast().setForecast(context, imgs, txts, txtsDay, linWeather);
						linWeather2.startAnimation(animation);
						linWeather.setVisibility(View.VISIBLE);

						tracker.send(new HitBuilders.EventBuilder().setCategory("Weather").setAction("Forecast")
								.setLabel("Trykket i venstremeny").build());

					} else {

						// A second tap hides the panel without animation or tracking.
						linWeather.setVisibility(View.GONE);
					}
				}
			}
		});
	}

}
