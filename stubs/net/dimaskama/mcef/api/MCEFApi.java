/*
 * Stand-in for the MCEF browser engine, not MCEF: there is no engine to download, so
 * initialization is done at once, and a browser loads its page without rendering it.
 */
package net.dimaskama.mcef.api;

public final class MCEFApi {

    private static MCEFApi instance;

    private MCEFApi() { }

    public static Initialization initialize() {
        instance = new MCEFApi();
        return new Initialization();
    }

    public static MCEFApi getInstance() {
        return instance;
    }

    public MCEFBrowser createBrowser(String url, boolean transparent) {
        return new MCEFBrowser(url);
    }

    public static final class Initialization {
        public boolean isDone() {
            return true;
        }

        public float getPercentage() {
            return 1.0f;
        }

        public String getStage() {
            return "done";
        }
    }
}
