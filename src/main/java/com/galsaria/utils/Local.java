/*
 * Loads the localized string bundle from the internal locals/ma base path, for a given language or
 * the system default when the language is null. It then serves lookups and formatting from that
 * bundle. init or initLanguage must run before get or format, which otherwise fail on a null
 * bundle.
 */
package com.galsaria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import com.galsaria.snakecore.Globals;

import java.util.Locale;

public class Local {

    private static I18NBundle myBundle;

    public final static void init() {
        initLanguage(null);
    }

    public final static void initLanguage(String _lang) {
        FileHandle handle = Gdx.files.internal("locals/ma");
        Locale locale;
        if (_lang == null) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale(_lang);
        }
        Globals.debug("Local initialised (" + locale.toString() + ")");

        myBundle = I18NBundle.createBundle(handle, locale);
        Globals.debug("Bundle:" + myBundle.getLocale());

    }

    public final static String get(String _key){
        return(myBundle.get(_key));
    }

    public final static String format(String _key, Object _a){
        return(myBundle.format(_key, _a));
    }
}
