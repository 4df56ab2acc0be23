/*
 * Shows the forum of the exchange passed in the intent, inside the shared details layout.
 */
package ph.quasator.android.activity.forum;

import android.os.Bundle;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseDetailsActivity;
import ph.quasator.android.fragment.forum.ForumFragment;
import ph.quasator.android.model.UserExchange;
import ph.quasator.android.util.Constants;

/**
 * Hosts ForumFragment for one exchange on phones.
 */
public class ForumActivity extends BaseDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the toolbar and container_body that setUpDetails and showFragment
        // look up.
        setUpDetails(R.layout.activity_details);

        // The exchanges tab puts the exchange under "user_exchange_bundle".
        UserExchange exchange = getIntent().getExtras().getParcelable(Constants.BUNDLE_USER_EXCHANGE);
        showFragment(ForumFragment.newInstance(exchange));
    }
}
