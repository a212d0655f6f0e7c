/*
 * Loads an offer wall from the network and renders it as a swipeable featured-banner pager above a
 * grid of offers. loadAd sends the request only from the INIT state, and mResultListener parses
 * the JSON into an MOfferWall. Glide then fetches every featured banner as raw bytes, and the data
 * counts as LOADED only once each banner has arrived. adStatus, model, featureItems and
 * countLoadedBanner are shared between these asynchronous callbacks and the rendering methods, and
 * adListener hears of each success or failure. onCreateView calls loadAd and then show. show
 * renders only in the LOADED state, so on a first load the drawing happens when the last banner
 * callback calls show again. Each page change rebinds the title, download count and the button
 * chosen by orientation and coin value.
 */
package com.caldaza.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caldaza.ads.adapters.OfferWallAdapter;
import com.caldaza.ads.helper.autoscrollviewpager.AutoScrollViewPager;
import com.caldaza.ads.models.MOfferWall;
import com.caldaza.ads.models.MOfferWallItem;
import com.caldaza.ads.utils.Connectivity;
import com.caldaza.ads.utils.DeviceUtils;
import com.caldaza.ads.utils.GifUtils;
import com.caldaza.ads.utils.LogUtils;
import com.caldaza.ads.utils.NetUtils;
import com.caldaza.ads.utils.Utils;
import com.caldaza.ads.views.ExpandableHeightGridView;
import com.caldaza.ads.views.MobImageView;
import com.caldaza.ads.views.MobIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OfferWallFragment extends Fragment {
    public static final long TIMEOUT = 30000;
    protected AdListener adListener;
    public static String TAG = "OfferWallFragment";

    /**
     * Load lifecycle held in adStatus: INIT before any request, LOADING while the request is in
     * flight, PARTIAL_LOADED once some but not all banners have arrived, LOADED when the data can
     * be rendered, and ERROR after a failure.
     */
    public enum Status {
        INIT,
        LOADING, PARTIAL_LOADED, LOADED, ERROR;
    }

    private Activity activity;
    /**
     * Codes passed as the first argument of onAdLoadedError: ERROR_CONNECTION for missing network
     * or a failed request, ERROR_CORRUPTED when the response cannot be read or parsed, and
     * ERROR_SERVER for a status of 0 or a banner that failed to download.
     */
    public static final int ERROR_CONNECTION = 100;
    public static final int ERROR_CORRUPTED = 101;
    public static final int ERROR_EMPTY = 102;
    public static final int ERROR_SERVER = 103;
    /**
     * loadAd issues a request only from INIT, so once the fragment has moved on, later loadAd
     * calls do not fetch again.
     */
    protected Status adStatus = Status.INIT;
    /**
     * Assigned by the response callback and read by doShow, so rendering must wait until a
     * response has been parsed.
     */
    private MOfferWall model;
    /**
     * The same list as model.getFeaturedItems(); pager positions, indicator count and button
     * bindings all index into it.
     */
    private ArrayList<MOfferWallItem> featureItems;
    /**
     * A fresh dialog is created by each showProgress call; it stays null until the first one.
     */
    private ProgressDialog progress;
    private AutoScrollViewPager viewPager;
    private MobIndicator layoutIndicators;
    private ExpandableHeightGridView gridView;
    private ScrollView scrollView;
    private Button btnDownloadCoin;
    RelativeLayout layoutButton;
    RelativeLayout featuredInfo;
    LinearLayout layoutGameName;
    TextView txtCoin;
    private TextView tvName;
    private TextView tvFree;
    private TextView tvNumber;
    TextView txtDownload;
    private Button btnDownload;
    private RelativeLayout layoutDownload;
    private View layoutFeatured;
    /**
     * Banners delivered so far for the current response; it is compared against the number of
     * featured items to detect the last arrival.
     */
    private int countLoadedBanner;

    /**
     * getActivity() is still null while the fragment is being constructed, so here activity starts
     * null; onCreateView takes it from the activity the fragment is attached to.
     */
    public OfferWallFragment() {
        activity = getActivity();
    }

    /**
     * Keeps the given activity so that loadAd can run before onCreateView; onCreateView later
     * replaces it with getActivity().
     */
    @SuppressLint("ValidFragment")
    public OfferWallFragment(Activity activity) {
        this.activity = activity;
    }
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Retrofit callback for the offer-wall request; it parses the body, then either reports an
     * error or starts the banner downloads.
     */
    private Callback<ResponseBody> mResultListener = new Callback<ResponseBody>() {
        private String jsonString;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                // Reads the whole body as text. Any exception from here down, including a null
                // body, falls into the catch below and is reported as ERROR_CORRUPTED.
                jsonString = response.body().string();
                LogUtils.log(activity, TAG, "onPostExecute:" + jsonString);
                model = new MOfferWall(jsonString);
                featureItems = model.getFeaturedItems();
                // A status of 0 is a server-side failure; the model's own error text replaces the
                // generic message when it has one.
                if (model.getStatus() == 0) {
                    adStatus = Status.ERROR;
                    if (adListener != null) {
                        String message = "Error!!!";
                        if (model.hasError()) {
                            message = model.getError();
                        }
                        adListener.onAdLoadedError(ERROR_SERVER, message);
                    }
                    dismissProgress();
                } else {
                    // With no featured items there is nothing to wait for, so LOADED and show()
                    // happen here and the banner loop below runs zero times.
                    if (model.getFeaturedItems().size() == 0) {
                        adStatus = Status.LOADED;
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                        dismissProgress();
                        show();
                    }
                    // Reset before the downloads start, so the count covers only this response.
                    countLoadedBanner = 0;
                    for (int i = 0; i < model.getFeaturedItems().size(); i++) {
                        final MOfferWallItem item = model.getFeaturedItems().get(i);
                        String bannerUrl = item.getBannerUrl();
                        // Each banner is fetched as undecoded bytes and stored on its item,
                        // because the pager adapter later hands those bytes to
                        // GifUtils.loadBytesToGifImage rather than loading by URL.
                        Glide.with(activity).as(byte[].class).load(bannerUrl).into(new SimpleTarget<byte[]>() {
                            @Override
                            public void onResourceReady(@NonNull byte[] imageBytesData, @Nullable Transition<? super byte[]> transition) {
                                // The bytes are stored before counting, so when the count reaches
                                // the total, every item already holds data for instantiateItem.
                                item.setBannerData(imageBytesData);
                                countLoadedBanner++;
                                // Only the last banner to arrive triggers LOADED and show(). A
                                // banner that fails reports ERROR_SERVER and drops the progress.
                                if (countLoadedBanner == model.getFeaturedItems().size()) {
                                    adStatus = Status.LOADED;
                                    if (adListener != null) {
                                        adListener.onAdLoaded();
                                    }
                                    dismissProgress();
                                    show();
                                } else if (countLoadedBanner >= 1) {
                                    // With three featured items, the first and second arrivals end
                                    // here, and the third takes the branch above.
                                    adStatus = Status.PARTIAL_LOADED;
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // A failed banner is never counted, so countLoadedBanner stays
                                // below the total and this response does not reach LOADED or
                                // show().
                                adStatus = Status.ERROR;
                                if (adListener != null) {
                                    adListener.onAdLoadedError(ERROR_SERVER, "Ad load failed!");
                                }
                                dismissProgress();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                // A parse or read failure reports ERROR_CORRUPTED. progress was created by
                // showProgress before the request was sent.
                ex.printStackTrace();
                adStatus = Status.ERROR;
                if (adListener != null) {
                    adListener.onAdLoadedError(ERROR_CORRUPTED, "Malform JSON data");
                }
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Retrofit routes transport failures here; responses with HTTP error statuses come
            // through onResponse instead.
            Log.d(TAG, "request faild");
            adStatus = Status.ERROR;
            if (adListener != null) {
                adListener.onAdLoadedError(ERROR_CONNECTION, "Connection error");
            }
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
    };
    /**
     * Shared by grid taps and the featured buttons (through onClick); it opens the item by package
     * name, with its open URL passed alongside.
     */
    private OfferWallAdapter.Listener mOnSelectItemListener = new OfferWallAdapter.Listener() {
        @Override
        public void onItemSelected(int position, MOfferWallItem item) {
            Utils.launchApplication(activity, item.getPackageName(), item.getOpenUrl());
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OfferWallFragment.
     */
    public static OfferWallFragment newInstance(String param1, String param2) {
        // The arguments go into the Bundle so they survive fragment recreation; onCreate reads
        // them back.
        OfferWallFragment fragment = new OfferWallFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshed from the attached activity, since the no-argument constructor leaves it null.
        activity = getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_offerwall_, container, false);
        layoutFeatured = view.findViewById(R.id.layout_featured);
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        gridView = (ExpandableHeightGridView) view.findViewById(R.id.spotsView);
        scrollView = (ScrollView) view.findViewById(R.id.sc_spots);
        btnDownloadCoin = (Button) view.findViewById(R.id.btn_coin);
        layoutIndicators = (MobIndicator) view.findViewById(R.id.layout_offerwall_indicators);
        featuredInfo = (RelativeLayout) view.findViewById(R.id.layout_featured_info);
        layoutButton = (RelativeLayout) view.findViewById(R.id.layout_button);
        layoutDownload = (RelativeLayout) view.findViewById(R.id.layout_game_download);
        btnDownload = (Button) view.findViewById(R.id.btn_download_now);
        txtCoin = (TextView) view.findViewById(R.id.txt_mobcoin);
        layoutGameName = (LinearLayout) view.findViewById(R.id.layout_game_name);
        tvFree = (TextView) view.findViewById(R.id.tv_free);
        tvNumber = (TextView) view.findViewById(R.id.tv_number);
        tvName = (TextView) view.findViewById(R.id.tv_name_game);
        txtDownload = (TextView) view.findViewById(R.id.txt_download);
        // On first creation show() does nothing because the state is LOADING. When the view is
        // rebuilt after the data is LOADED, loadAd is a no-op and show() binds the new views at
        // once.
        loadAd();
        show();
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Dismissing here keeps the spinner from staying up once the fragment has left its
        // activity.
        dismissProgress();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return adStatus == Status.LOADING;
    }

    public boolean isPartialLoaded() {
        return adStatus == Status.PARTIAL_LOADED;
    }

    public boolean isLoaded() {
        return adStatus == Status.LOADED;
    }

    protected boolean isInInitState() {
        return adStatus == Status.INIT;
    }

    /**
     * Without network it fails at once with ERROR_CONNECTION. With network it starts a request
     * only from INIT; in any other state it does nothing.
     */
    public void loadAd() {
        Log.i(TAG, "loadAd");
        if (Connectivity.isNetworkAvailable(activity)) {
            if (isInInitState()) {
                try {
                    // Set before sending, so a second loadAd during the request finds a state
                    // other than INIT and returns.
                    adStatus = Status.LOADING;
                    showProgress();
                    // The response arrives asynchronously at mResultListener.
                    NetUtils.getAsyc(activity, "https://ads.example/api/offerwall", mResultListener, true);
                } catch (Exception ex) {
                    // An exception thrown while starting the request is reported as a connection
                    // error.
                    ex.printStackTrace();
                    if (adListener != null) {
                        adListener.onAdLoadedError(ERROR_CONNECTION, "Connection error");
                    }
                }
            }
        } else {
            adStatus = Status.ERROR;
            if (adListener != null) {
                adListener.onAdLoadedError(ERROR_CONNECTION, "Connection error");
            }
            dismissProgress();
        }
    }

    /**
     * progress exists only after showProgress, hence the null check.
     */
    private void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    private void showProgress() {
        progress = new ProgressDialog(activity);
        progress.setMessage("Loading ...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Non-cancelable, so the spinner closes only through the dismiss calls in the result
        // callbacks, loadAd, show and onDetach.
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Checks the network on every call and renders only in the LOADED state. Exceptions raised
     * while binding are caught here and go no further than the caller.
     */
    public void show() {
        try {
            if (!Connectivity.isNetworkAvailable(activity)) {
                adStatus = Status.ERROR;
                if (adListener != null) {
                    adListener.onAdLoadedError(ERROR_CONNECTION, "please check your network!");
                }
                dismissProgress();
            } else if (isLoaded()) {
                doShow();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void doShow() {
        LogUtils.log(activity, "doShow");
        // The indicator count comes from the featured list before the pager and indicators are set
        // up.
        layoutIndicators.setNumberOfItem(featureItems.size());
        if (model.hasFeaturedItems()) {
            initViewMultiFeatured(layoutIndicators);
        } else {
            // With no featured items, the whole featured area is removed from the layout.
            layoutFeatured.setVisibility(View.GONE);
        }
        gridView.setExpanded(true);
        gridView.setFocusable(false);
        OfferWallAdapter adapter = new OfferWallAdapter(activity, model.getItems());
        gridView.setAdapter(adapter);
        adapter.setListener(mOnSelectItemListener);
        // Returns the scroll view to the top after the grid content is replaced.
        scrollView.smoothScrollTo(0, 0);
        updateDownloadLayoutHeight();
    }

    /**
     * featuredInfo has no measured height until a layout pass, so the sizing runs in a
     * global-layout listener. The listener removes itself after its first call, so it applies only
     * once per doShow.
     */
    private void updateDownloadLayoutHeight() {
        if (layoutButton != null) {
            // set height for layoutButon
            featuredInfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    int height = featuredInfo.getMeasuredHeight();
                    // layoutButton takes featuredInfo's measured height; for example, a measured
                    // height of 240 px gives a 240 px button area.
                    RelativeLayout.LayoutParams layoutButtonParams =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    height);
                    // It is centered horizontally only in landscape, and pinned to the parent's
                    // bottom in every orientation.
                    if (DeviceUtils.getScreenOrientation(activity) == OrientationState.LANDSCAPE) {
                        layoutButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    }
                    layoutButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    LogUtils.log(activity, "height: " + height);
                    layoutButton.setLayoutParams(layoutButtonParams);
                    layoutButton.requestLayout();

                    // Below API 16 only the older removeGlobalOnLayoutListener name exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        featuredInfo.getViewTreeObserver().
                                removeGlobalOnLayoutListener(this);
                    } else {
                        featuredInfo.getViewTreeObserver().
                                removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Walks the list looking for index and binds only that item; an index outside the list matches
     * nothing. For example, index 2 fills the name, count and buttons from featureItems.get(2).
     */
    private void updateFeatureTitle(int index) {
        int featureSize = featureItems.size();
        for (int i = 0; i < featureSize; i++) {
            try {
                if (i == index) {
                    MOfferWallItem mOfferWallItem = featureItems.get(i);
                    tvName.setText(mOfferWallItem.getName());
                    tvNumber.setText(mOfferWallItem.getCountDownloaded());
                    updateFeatureButtons(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void updateIndicators(int index) {
        layoutIndicators.updatePosition(index);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViewMultiFeatured(MobIndicator layoutIndicators) {
        //  bypass touch events sent from parent -> child
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    viewPager.dispatchTouchEvent(event);
                } catch (Exception e) {
                    /*ignore*/
                };
                return false;
            }
        };

        tvName.setOnTouchListener(onTouchListener);
        tvNumber.setOnTouchListener(onTouchListener);
        tvFree.setOnTouchListener(onTouchListener);
        layoutIndicators.setOnTouchListener(onTouchListener);
        featuredInfo.setOnTouchListener(onTouchListener);
        if (layoutGameName != null) {
            // Any layoutGameName in the layout is hidden while the multi-item featured pager is
            // shown.
            layoutGameName.setVisibility(View.GONE);
        }
        viewPager.setAdapter(new OfferWallFeatureAdapter(featureItems, true));
        viewPager.setStopScrollWhenTouch(true);
        // Auto-sliding starts only for a positive interval; with zero or less the pages change
        // only by swiping.
        if (model.getAutoSlideTime() > 0) {
            viewPager.setInterval(model.getAutoSlideTime());
            viewPager.startAutoScroll();
        }
        layoutIndicators.setVisibility(View.VISIBLE);
        layoutIndicators.initialize();
        // Page 0 never fires onPageSelected, so its title and buttons are bound directly. This
        // assumes at least one featured item, which doShow guarantees through hasFeaturedItems.
        updateFeatureTitle(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
                updateFeatureTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows the download button or the coin text for the featured item at index i, and points
     * their clicks at that item.
     */
    private void updateFeatureButtons(int i) {
        MOfferWallItem mOfferWallItem = featureItems.get(i);
        // The listener captures this index; because every page change rebinds the buttons, a click
        // always opens the item currently shown.
        View.OnClickListener onItemClickOnClick = onClick(i, featureItems);
        int orientation = DeviceUtils.getScreenOrientation(activity);
        int coin = mOfferWallItem.getCoin();
        // A coin value of 0 or less shows the plain download control. A positive value shows it as
        // a "+coin" label, so 50 shows "+50". Portrait uses btnDownload and btnDownloadCoin, and
        // other orientations use layoutDownload with txtCoin.
        if (coin <= 0) {
            if (orientation == OrientationState.PORTRAIT) {
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setOnClickListener(onItemClickOnClick);
                btnDownloadCoin.setVisibility(View.INVISIBLE);
            } else {
                layoutDownload.setVisibility(View.VISIBLE);
                layoutDownload.setOnClickListener(onItemClickOnClick);
                txtCoin.setVisibility(View.INVISIBLE);
            }
        } else {
            if (orientation == OrientationState.PORTRAIT) {
                btnDownload.setVisibility(View.INVISIBLE);
                btnDownloadCoin.setText("+" + coin);
                btnDownloadCoin.setVisibility(View.VISIBLE);
                btnDownloadCoin.setOnClickListener(onItemClickOnClick);
            } else {
                txtCoin.setText("+" + coin);
                txtCoin.setVisibility(View.VISIBLE);
                layoutDownload.setVisibility(View.VISIBLE);
                layoutDownload.setOnClickListener(onItemClickOnClick);
                updateDownloadButtonPadding();
            }
        }
    }

    private void updateDownloadButtonPadding() {
        // Only outside portrait: 20 passed through Utils.dpToPx becomes the right padding of
        // txtDownload.
        if (DeviceUtils.getScreenOrientation(activity) != OrientationState.PORTRAIT) {
            int paddingRight = Utils.dpToPx(activity, 20);
            txtDownload.setPadding(0, 0, paddingRight, 0);
        }
    }

    /**
     * Builds a listener bound to one index that forwards to mOnSelectItemListener, so featured
     * clicks open apps the same way grid taps do.
     */
    private View.OnClickListener onClick(final int index, final ArrayList<MOfferWallItem> featureItems) {
        View.OnClickListener onItemClickOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnSelectItemListener.onItemSelected(index, featureItems.get(index));
            }
        };
        return onItemClickOnClickListener;
    }

    public void postBack(Activity activity, String postBackUrl, String packageName, boolean encryption) {
        try {
            // Sends "1" or "0" for whether the package is installed to the given URL through
            // NetUtils.putAsyc, with no result callback and the encryption flag passed through.
            // Exceptions are printed and swallowed.
            String isInstall = (Utils.isPackageInstalled(activity, packageName)) ? "1" : "0";
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("installed", isInstall);
            NetUtils.putAsyc(activity, postBackUrl, p, null, encryption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        // Delegates to Fragment.isVisible, which needs the fragment added, not hidden and with an
        // attached, visible view.
        return isVisible();
    }

    public void close() {
        // Requires an attached activity, since getActivity() is dereferenced directly.
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * Pager adapter with one page per featured item, each drawn from the banner bytes preloaded in
     * the response callback.
     */
    class OfferWallFeatureAdapter extends PagerAdapter {
        /**
         * Holds the most recently instantiated position, not the visible one: the pager creates
         * neighbouring pages ahead of time, so a banner click passes its own page's position.
         */
        private int position;
        /**
         * Set after the first page is created, so the pager is resized only once per adapter.
         */
        private boolean changeSized = false;
        private String TAG = OfferWallFeatureAdapter.class.getSimpleName();
        private ArrayList<MOfferWallItem> featureItem;
        private boolean isEncrypted;

        public OfferWallFeatureAdapter(ArrayList<MOfferWallItem> listItem, boolean encrypted) {
            this.featureItem = listItem;
            this.isEncrypted = encrypted;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            this.position = position;
            // Inflated without a parent and then added to the container by hand below, as
            // PagerAdapter expects instantiateItem to do.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_image_feature, null);
            MobImageView bannerImage = (MobImageView) view.findViewById(R.id.image_display);
            // These bytes exist only because LOADED is reached after every banner callback has
            // stored its data.
            byte[] bytes = featureItem.get(position).getBannerData();
            float[] optimalSize = GifUtils.loadBytesToGifImage(activity, bytes, bannerImage, true);

            // Sizes the pager only once, from the first page created: screen width times the
            // banner's height over width. For example, 1080 px wide with a 600x300 size gives 540
            // px.
            if (!changeSized) {
                ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                lp.width = DeviceUtils.getRealScreenWidthInPixels(activity);

                lp.height = (int) ((float) lp.width * (optimalSize[1] / optimalSize[0]));
                viewPager.setLayoutParams(lp);
                changeSized = true;
            }
            bannerImage.setViewListener(new MobImageView.ImageViewListener() {
                @Override
                public void onScroll() {
                }

                @Override
                public void onLongPress(View view) {
                }

                @Override
                public void onHoldRelease() {
                }

                @Override
                public void onHold() {
                }

                @Override
                public void onClick(View view) {
                    // This uses the instantiateItem parameter captured by the listener, not the
                    // position field.
                    launchItem(position);
                }
            });
            container.addView(view);
            return view;
        }

        private void launchItem(int position) {
            Utils.launchApplication(activity, featureItem.get(position).getPackageName(), featureItem.get(position).getOpenUrl());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the same view that instantiateItem added; the view itself serves as the
            // page key, which is what isViewFromObject compares.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return featureItem.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
