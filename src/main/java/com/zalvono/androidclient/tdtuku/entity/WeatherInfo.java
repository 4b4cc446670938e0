/*
 * One day's weather as three display strings (date, conditions, temperature range). It has getters
 * only and no method that assigns them.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 一天的天气
 */
public class WeatherInfo implements Serializable {

	private static final long serialVersionUID = 380831020961312000L;

	private String date;
	private String weather;
	/** 如 20 ~ 10℃ */
	private String temperature;

	public String getDate() {
		return date;
	}

	public String getWeather() {
		return weather;
	}

	public String getTemperature() {
		return temperature;
	}
}
