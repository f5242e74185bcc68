package com.dorritix.services;

/**
 * Selects which user list getUserInfoData returns.
 */
public enum MessengerModuleInterface$UserInfoType {
	DEFAULT,
	UVCLIST,
	NONUVCLIST,
	ALLLIST,
	UVCREVERSELIST,
	UVCLISTSTATIC
}
