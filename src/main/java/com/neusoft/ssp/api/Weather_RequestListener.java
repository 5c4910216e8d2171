/*
 * Twelve weather callbacks; seven take an untyped info object with a city id, notifyWeatherDetail
 * adding a day id, while notifyAqiRank takes a city count and notifyWakeUpId, notifyExitApp and
 * notifyConnectStatus carry no info object.
 */
package com.neusoft.ssp.api;

public interface Weather_RequestListener {

	public void notifyWakeUpId(String wakeUpId);

	public void notifyTodayWeather(Object info, String cityId);

	public void notifyWeatherForecast(Object info, String cityId);

	public void notify24HourData(Object info, String cityId);

	public void notifyIndexData(Object info, String cityId);

	public void notifyAirQuality(Object info, String cityId);

	public void notifyWeatherDetail(Object info, String cityId, int dayId);

	public void notifyAqiRank(Object info, int cityNum);

	public void notifyWarnInfo(Object info, String cityId);

	public void notifyGPSTodayWeather(Object info);

	public void notifyExitApp();

	public void notifyConnectStatus(int status);
}
