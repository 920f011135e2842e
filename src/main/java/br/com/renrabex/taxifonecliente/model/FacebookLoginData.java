package br.com.renrabex.taxifonecliente.model;

/**
 * Facebook login data stored with Gson by Preferences.user; no caller reads any field yet.
 */
public class FacebookLoginData {
}
