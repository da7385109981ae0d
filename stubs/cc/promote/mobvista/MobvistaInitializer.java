/*
 * Stand-in for the older promote SDK's app-wall start-up; the same as
 * com.cc.promote.mobvista.MobvistaInitializer.
 */
package cc.promote.mobvista;

public final class MobvistaInitializer {
    private MobvistaInitializer() {
    }

    public static void initialize() {
        com.cc.promote.mobvista.MobvistaInitializer.init(null);
    }
}
