package ph.quasator.android.activity.functiondetails;

import android.os.Bundle;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseDetailsActivity;
import ph.quasator.android.fragment.functiondetails.FunctionDetailsFragment;
import ph.quasator.android.model.UserFunction;
import ph.quasator.android.util.Constants;

/**
 * Hosts FunctionDetailsFragment for one calendar item on phones; a venue opens the map.
 */
public class FunctionDetailsActivity extends BaseDetailsActivity implements FunctionDetailsFragment.FragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpDetails(R.layout.activity_details);

        // The calendar puts the item under "user_function_bundle".
        UserFunction function = getIntent().getExtras().getParcelable(Constants.BUNDLE_USER_FUNCTION);
        showFragment(FunctionDetailsFragment.newInstance(function));
    }

    @Override
    public void onVenueClicked(UserFunction function) {
        openVenue(function);
    }
}
