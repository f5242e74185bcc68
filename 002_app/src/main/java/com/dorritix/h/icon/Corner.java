package com.dorritix.h.icon;

/**
 * Which corner of the icon CornerBadgeIcon puts its text badge in.
 */
public enum Corner {
	TOPLEFT, TOPRIGHT, BOTTOMLEFT, BOTTOMRIGHT;
}
