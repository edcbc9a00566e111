/*
 * Plain holder for a city's numeric id, level and name.
 */
package com.qihoo360.newssdk.request;

public class CityModels {

	public static class CityInfo {

		public int cityId;

		public int level;

		public String cityName;

	}

}
