/*
 * Read-only view of one city's weather reply: a tips text, an air-quality PM block and a per-day
 * WeatherInfo list. These classes declare getters only and no method assigns a field, so each
 * getter returns null until a value is placed there by other means.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 天气
 */
public class WeatherEntity extends BaseEntity {

	private static final long serialVersionUID = -2120754084977020348L;

	private String city;
	/** 提示 */
	private String tips;
	private PM pm;
	/** 今天起的天气 */
	private ArrayList<WeatherInfo> weather_data;

	public String getCity() {
		return city;
	}

	public String getTips() {
		return tips;
	}

	public PM getPm() {
		return pm;
	}

	public ArrayList<WeatherInfo> getWeather_data() {
		return weather_data;
	}

	/**
	 * 空气质量
	 */
	public static class PM implements Serializable {

		private static final long serialVersionUID = -2290769673173605104L;

		/** 空气质量 */
		private String quality;
		private String pm2_5;

		public String getQuality() {
			return quality;
		}

		public String getPm2_5() {
			return pm2_5;
		}
	}
}
