/*
 * FileProvider subclass that adds nothing, so all behaviour comes from FileProvider.
 */
package com.draroren.xqjyp.util;

import android.support.v4.content.FileProvider;

public class RongFileProvider extends FileProvider {
}
