/*
 * Adds nothing to FileProvider; all of its behaviour is inherited.
 */
package com.caldelio.helper.config;

import android.support.v4.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
