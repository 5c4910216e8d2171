/*
 * Holds a second input/output stream pair as static fields, null until some caller assigns them.
 */
package com.neusoft.ssp.assis2.core;

import java.io.InputStream;
import java.io.OutputStream;

public class H264Config {
    public static InputStream inputStream = null;
    public static OutputStream outputStream = null;
}
