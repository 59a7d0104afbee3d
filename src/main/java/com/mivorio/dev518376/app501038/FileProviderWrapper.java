/*
 * An unchanged subclass of the support library FileProvider.
 */
package com.mivorio.dev518376.app501038;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
