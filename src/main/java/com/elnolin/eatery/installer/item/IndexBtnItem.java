/*
 * An Activity subclass that declares no members of its own.
 */
package com.elnolin.eatery.installer.item;

import android.app.Activity;

public class IndexBtnItem extends Activity {

}
