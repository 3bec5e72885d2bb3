// Stand-in for the Facebook SDK's CallbackManager: nothing comes back through activity results
// here (ShareDialog answers its callback itself), so onActivityResult handles nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
