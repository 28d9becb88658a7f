/*
 * Serializable wrapper exposing a public, directly assignable list of settings.
 */
package com.dravanex.car.model;

import java.io.Serializable;
import java.util.List;

public class AppSettingResponse implements Serializable{
	public List<AppBaseSetting> settingList;
}
