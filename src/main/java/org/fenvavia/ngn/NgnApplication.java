/*
 * Declares an Android Application subclass that adds nothing to the base class.
 */
package org.fenvavia.ngn;

import android.app.Application;

public class NgnApplication extends Application{
}
