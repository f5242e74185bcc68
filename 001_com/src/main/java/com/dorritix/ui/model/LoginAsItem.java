package com.dorritix.ui.model;

/**
 * An entry of the login window's "login as" list; shown through its toString.
 */
public class LoginAsItem {
}
