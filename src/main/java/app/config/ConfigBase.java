/*
 * Fields a builder fills in: the host application and the key.
 */
package app.config;

import android.app.Application;

@SuppressWarnings({"unused"})
abstract public class ConfigBase {

    public Application application;
    public String      key;

}
