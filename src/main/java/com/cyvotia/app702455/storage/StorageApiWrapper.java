/*
 * Checks once, by reflection during class initialisation, whether Context declares
 * getExternalFilesDir(String), and exposes the answer through a static getter; calling the empty
 * prepare() loads the class and so runs the check early.
 */
package com.cyvotia.app702455.storage;

public class StorageApiWrapper {

    private static boolean isGetExternalFilesDirMethodAvailable = false;

    static {
        try {
            Class.forName("android.content.Context")
                    .getDeclaredMethod("getExternalFilesDir", String.class);

            isGetExternalFilesDirMethodAvailable = true;
        } catch (ClassNotFoundException e){
            // A missing Context class is rethrown unchecked and fails class initialisation; only a
            // missing method leaves the flag false.
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e){
            // keep default
        }
    }

    public static void prepare(){}

    public static boolean GetIsGetExternalFilesDirMethodAvailable(){
        return isGetExternalFilesDirMethodAvailable;
    }
}
