// Stand-in for the platform's resource manager: gives the default (Chinese) text, formatted with its args.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
