/*
 * Stand-in for the wrapper library's base activity, which is outside code that the project does
 * not ship. It counts the live instances in WrapperState.instanceCount, keeps ActivityHolder on the
 * current one and gives WrapperContextProvider a context when it has none. gV() releases this
 * instance; Start calls it before finish().
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.os.Bundle;

import com.solsatra.android.wrapper.ActivityHolder;
import com.solsatra.android.wrapper.WrapperContextProvider;
import com.solsatra.android.wrapper.WrapperState;

public class BaseActivity extends Activity {
    private boolean counted = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WrapperState.instanceCount++;
        this.counted = true;
        ActivityHolder.setActivity(this);
        if (WrapperContextProvider.getContext() == null) {
            WrapperContextProvider.setContext(this.getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHolder.setActivity(this);
    }

    public final void gV() {
        if (this.counted) {
            WrapperState.instanceCount--;
            this.counted = false;
        }
        if (ActivityHolder.getActivity() == this) {
            ActivityHolder.setActivity(null);
        }
    }

    @Override
    protected void onDestroy() {
        this.gV();
        super.onDestroy();
    }
}
