// Stand-in for the maker's framework: the rewarded ad; it never loads and never rewards.
package core.base.monetization.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class RewardedAd {

    public boolean isLoaded() {
        return false;
    }

    public void show(Function1<Boolean, Unit> callback) {
        callback.invoke(false);
    }
}
