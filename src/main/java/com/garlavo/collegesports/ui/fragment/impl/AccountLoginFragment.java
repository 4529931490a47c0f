/*
 * Shows a login form whose state mirrors AuthenticationManager. Pressing the button or the IME Go
 * action validates the fields and starts loginAsync, or cancels a login already running. Progress
 * arrives through an OnLoginListener that is registered while the view exists. On success the
 * fragment finishes, and on failure the form is re-enabled and the button ignores taps for a short
 * delay. The username field suggests saved usernames through an adapter that filters a copy of the
 * manager's list, and its last row clears that history.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.ui.widget.StretchLayout;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.util.NLViews;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * A {@link Fragment} subclass.
 * <p>Use the {@link AccountLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class AccountLoginFragment extends CSBaseFragment{

    private static final int RUN_ON_RESUMED_STATUS_ID = 1;

    /**
     * Jiggle amplitude in dp, converted to pixels in generateShackValues.
     */
    private static final int SHACK_TRANSLATION_DP = 3;

    /**
     * Delay after a failed login, in uptime milliseconds, before the login button accepts another
     * tap.
     */
    private static final long NEXT_LOGIN_DELAY = 750L;

    private TextView mLogin;

    private StretchLayout mStretchLoginLoading;

    private AutoCompleteTextView mUsername;

    private EditText mPassword;

    /**
     * Set only on LOGIN_STATE_FAILED, and checked by the login button but not by the IME Go
     * action.
     */
    private long mNextLoginTimeMillis;

    public AccountLoginFragment() {
        // Required empty public constructor
    }

    public static AccountLoginFragment newInstance() {
        AccountLoginFragment fragment = new AccountLoginFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        // Registered here and unregistered in onDestroyView, so state changes reach the listener
        // only while the form views exist.
        AuthenticationManager.getDefault().registerOnLoginListener(mOnLoginListener);
    }

    private void initComponent(View view) {
        AuthenticationManager authenticationManager = AuthenticationManager.getDefault();
        fetchImage(ConfigurationManager.NLConfigurations.getParam("nl.service.college.authorization","loginLogoUrl"), view.findViewById(R.id.logo));
        NLViews.setText(view.findViewById(R.id.message), (CharSequence) ConfigurationManager.NLConfigurations.getParam("nl.service.college.authorization","loginText"));
        mLogin = (TextView) view.findViewById(R.id.login);
        mLogin.setOnClickListener(mOnClickListener);
        mUsername = (AutoCompleteTextView) view.findViewById(R.id.username);
        mUsername.setTypeface(Typeface.DEFAULT);
        // Both fields are refilled from the manager, so a recreated view during a running login
        // shows the values being submitted.
        mUsername.setText(authenticationManager.getProgressingUsername());
        mUsername.setAdapter(new UsernamesAdapter(getActivity()));
        requestFocus(mUsername);
        mPassword = (EditText) view.findViewById(R.id.password);
        mPassword.setTypeface(Typeface.DEFAULT);
        mPassword.setText(authenticationManager.getProgressingPassword());
        mPassword.setOnEditorActionListener(mOnEditorActionListener);
        mStretchLoginLoading = (StretchLayout) view.findViewById(R.id.stretch_login_loading);
        boolean isLoginProgressing = AuthenticationManager.getDefault().isLoginProgressing();
        // Syncs the button, fields and loading strip with a login that may already be running. The
        // keyboard opens only when no login is running.
        setLoginProgressing(isLoginProgressing);
        if (!isLoginProgressing) {
            showKeyboard();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideKeyboard();
        AuthenticationManager.getDefault().unregisterOnLoginListener(mOnLoginListener);
    }

    private void login(AuthenticationManager authenticationManager) {
        // The username is trimmed but the password is used as typed. A username of only spaces
        // therefore fails validation as empty.
        final String username = mUsername.getText().toString().trim();
        final String password = mPassword.getText().toString();
        if (validate(username, password)) {
            authenticationManager.loginAsync(username, password);
        }
    }

    /**
     * Checks the username first, so when both fields are empty only the username field gets focus
     * and jiggles.
     */
    private boolean validate(String username, String password) {
        boolean valid = false;

        if (username.length() == 0) {
            requestFocus(mUsername);
            ObjectAnimator.ofFloat(mUsername, "translationX", generateShackValues()).setDuration(300).start();
        } else if (password.length() == 0) {
            requestFocus(mPassword);
            ObjectAnimator.ofFloat(mPassword, "translationX", generateShackValues()).setDuration(300).start();
        } else {
            valid = true;
        }

        return valid;
    }

    private void setLoginProgressing(boolean progressing) {
        // While a login runs, the same button reads as cancel and the inputs are locked.
        mLogin.setText(progressing ? R.string.ACCOUNT_LOGIN_BUTTON_CANCEL : R.string.ACCOUNT_LOGIN_BUTTON_LOGIN);
        mUsername.setEnabled(!progressing);
        mPassword.setEnabled(!progressing);
        mStretchLoginLoading.setStretch(progressing, true);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mUsername, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
    }

    private float[] generateShackValues() {
        // For example, with a density of 2.0 the amplitude is 6 px, giving 6, -6, 6, -6, 6, -6, 0.
        // The final 0 puts the field back in place after the 300 ms animation.
        float shackTranslationValue = SHACK_TRANSLATION_DP * getResources().getDisplayMetrics().density;
        return new float[]{shackTranslationValue, -shackTranslationValue, shackTranslationValue, -shackTranslationValue, shackTranslationValue, -shackTranslationValue, 0f};
    }

    private static void requestFocus(View view) {
        // Calls both the plain and the touch variant of the focus request.
        view.requestFocus();
        view.requestFocusFromTouch();
    }

    /**
     * Suggestion list for the username field, with one row for each filtered username plus a
     * trailing clear-history row. The rows read a filtered copy, and the shared saved list is
     * touched only under the manager's lock.
     */
    private class UsernamesAdapter extends BaseAdapter implements Filterable {

        private static final int VIEW_TYPE_SAVED_USERNAME = 0;

        private static final int VIEW_TYPE_CLEAR_HISTORY = 1;

        private final LayoutInflater mInflater;

        private final Object mLock;

        /**
         * Owned by AuthenticationManager and shared, so it is only read while holding mLock.
         */
        private final LinkedList<String> mSavedUsernames;

        /**
         * The latest filter result, or null when nothing matched.
         */
        private List<?> mData;

        private UsernamesFilter mUsernamesFilter;

        UsernamesAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            AuthenticationManager authenticationManager = AuthenticationManager.getDefault();
            mLock = authenticationManager.getSavedUsernamesLock();
            mSavedUsernames = authenticationManager.getSavedUsernames();
        }

        @Override
        public int getCount() {
            // The extra slot is the clear-history row. With no matches the count is 0, so that row
            // is hidden as well.
            return mData != null ? mData.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the clear-history row.
            return mData != null && position < mData.size() ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return mData != null && position < mData.size() ? VIEW_TYPE_SAVED_USERNAME : VIEW_TYPE_CLEAR_HISTORY;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_SAVED_USERNAME) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_account_login_saved_username, parent, false);
                }
                NLViews.setText(convertView.findViewById(R.id.text), (CharSequence) mData.get(position));
            } else {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_account_login_clear_history, parent, false);
                    // The listener is attached only when the row is inflated. A recycled view of
                    // the same type already has it, and it is the fragment's listener, so a tap
                    // goes to the clear_history case.
                    NLViews.setOnClickListener(convertView.findViewById(R.id.clear_history), mOnClickListener);
                }
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            if (mUsernamesFilter == null) {
                mUsernamesFilter = new UsernamesFilter();
            }
            return mUsernamesFilter;
        }

        private class UsernamesFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                final FilterResults results = new FilterResults();

                // With an empty prefix, every saved username is offered.
                if (prefix == null || prefix.length() == 0) {
                    final List<String> list;
                    synchronized (mLock) {
                        // Copied under the lock because performFiltering runs on the Filter's
                        // worker thread while the manager may change the list.
                        list = new ArrayList<String>(mSavedUsernames);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {

                    // Matching ignores case: both sides are lowercased with Locale.US.
                    final String prefixString = prefix.toString().toLowerCase(Locale.US);

                    final List<String> savedUsernames;
                    synchronized (mLock) {
                        savedUsernames = new ArrayList<String>(mSavedUsernames);
                    }

                    final int count = savedUsernames.size();
                    final ArrayList<String> newValues = new ArrayList<String>();

                    for (int i = 0; i < count; i++) {
                        final String value = savedUsernames.get(i);
                        final String valueText = value.toString().toLowerCase(Locale.US);

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)) {
                            newValues.add(value);
                        } else {
                            // Otherwise any space-separated word may match. For example, "John
                            // Smith" with the prefix "sm" fails the whole-string test, but the
                            // word "smith" matches, so it is added once.
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            // Start at index 0, in case valueText starts with space(s)
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //noinspection unchecked
                if (results.count > 0) {
                    mData = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    mData = null;
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login:
                    AuthenticationManager authenticationManager = AuthenticationManager.getDefault();
                    // The same button cancels a running login. Otherwise it starts a login only
                    // once the delay after a failure has passed.
                    if (authenticationManager.isLoginProgressing()) {
                        authenticationManager.cancelLogin();
                    } else if (SystemClock.uptimeMillis() >= mNextLoginTimeMillis) {
                        login(authenticationManager);
                    }
                    break;
                case R.id.clear_history:
                    if (mUsername != null) {
                        // The dropdown is dismissed before the saved list is cleared.
                        mUsername.dismissDropDown();
                    }
                    AuthenticationManager.getDefault().clearSavedUsernames();
                    break;
            }
        }
    };

    private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                AuthenticationManager authenticationManager = AuthenticationManager.getDefault();
                if (!authenticationManager.isLoginProgressing()) {
                    login(authenticationManager);
                }
            }
            // Returning false leaves the action unconsumed, so the default IME handling still
            // runs.
            return false;
        }
    };

    private final AuthenticationManager.OnLoginListener mOnLoginListener = new AuthenticationManager.OnLoginListener() {
        @Override
        public void onLoginStateChanged(int state, int errorCode) {
            switch (state) {
                case AuthenticationManager.LOGIN_STATE_PROGRESSING:
                    setLoginProgressing(true);
                    break;
                case AuthenticationManager.LOGIN_STATE_SUCCESS:
                    // Success hands finish() to runOnResumedStatus under RUN_ON_RESUMED_STATUS_ID
                    // instead of calling it directly.
                    runOnResumedStatus(RUN_ON_RESUMED_STATUS_ID, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
                case AuthenticationManager.LOGIN_STATE_FAILED:
                    // For example, a failure at uptime 10000 ms makes the button ignore taps until
                    // 10750 ms.
                    mNextLoginTimeMillis = SystemClock.uptimeMillis() + NEXT_LOGIN_DELAY;
                    setLoginProgressing(false);
                    break;
                case AuthenticationManager.LOGIN_STATE_CANCELED:
                    setLoginProgressing(false);
                    break;
            }
        }
    };

}
