/*
 * Holds one shared Logger, created when the class is initialized and tagged "RemoteModelUtils".
 */
package app.util;

import app.logging.Logger;

public abstract class RemoteModelLogging {
    public static final Logger logger = new Logger("RemoteModelUtils");
}
