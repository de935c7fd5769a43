/*
 * Runs a prize wheel screen. A tap on the spin button animates the wheel image to a set angle,
 * then adds that slice's star prize to the "stars" preference, updates the label and sends two GET
 * reports. After a spin the button reads "DESBLOQUEAR", so the next tap goes to showAd, which
 * shows a loaded Unity ad or falls back to a Tapjoy placement; finishing or dismissing that ad
 * sets the button back to "GIRAR". Flags shared across the inner listeners (spinning, jackpot,
 * adLoaded) gate this cycle, and a report reply containing "sortiado" sends the next spin to slice
 * 0.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyAppSettings;
import com.tapjoy.TapjoyLog;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import java.util.ArrayList;
import java.util.HashMap;

public class RoletaActivity
extends AppCompatActivity
implements TJPlacementListener,
TJPlacementVideoListener {
    private RelativeLayout layout;
    private Button spinButton;
    private TextView starsText;
    private ImageView wheelImage;
    private ImageView crownImage;
    private ImageView arcImage;
    private ObjectAnimator animator;
    private SharedPreferences prefs;
    private HttpClient reportRequest;
    private HttpClient unityReportRequest;
    private TJPlacement placement;
    private HttpClient.ResponseCallback unityReportListener;
    private HttpClient.ResponseCallback reportListener;
    private IUnityAdsLoadListener unityLoadListener;
    private IUnityAdsShowListener unityShowListener;
    private View bannerView;
    private ArrayList<Integer> prizes;
    private ArrayList<Integer> rotations;
    private String placementId;
    private String unityGameId;
    private String videoPlacement;
    private String bannerPlacement;
    /**
     * Set by ReportListener from a report reply and cleared at the end of every spin; while true,
     * the next spin uses slice 0.
     */
    private Boolean jackpot;
    /**
     * True between a successful Unity load and the next show completion, show failure or load
     * failure; showAd uses it to pick Unity or a fallback.
     */
    private Boolean adLoaded;
    private Boolean testMode;
    private Boolean bannerLoaded;
    private Boolean spinning;
    /**
     * Index into both prizes and rotations, so the two lists must stay the same length and order.
     */
    private Integer slice;
    private Integer rotation;
    private Integer prize;

    /**
     * Only plain values are set here; views and preferences are assigned in initialize, which
     * needs the layout from onCreate.
     */
    public RoletaActivity() {
        testMode = false;
        jackpot = false;
        bannerLoaded = false;
        adLoaded = false;
        slice = 0;
        rotation = 0;
        prize = 0;
        unityGameId = "YOUR_UNITY_GAME_ID";
        videoPlacement = "video";
        placementId = "roleta";
        bannerPlacement = "banner";
        prizes = new ArrayList<>();
        rotations = new ArrayList<>();
        animator = new ObjectAnimator();
    }

    /**
     * Must run after setContentView so findViewById finds the views, and before initializeLogic,
     * which passes the unityLoadListener created here to UnityAds.load.
     */
    private void initialize(Bundle bundle) {
        layout = (RelativeLayout) findViewById(R.id.relativo);
        starsText = (TextView) findViewById(R.id.coroas);
        wheelImage = (ImageView) findViewById(R.id.roleta);
        crownImage = (ImageView) findViewById(R.id.coroa);
        arcImage = (ImageView) findViewById(R.id.arco);
        spinButton = (Button) findViewById(R.id.button1);
        prefs = getSharedPreferences("data", Activity.MODE_PRIVATE);
        reportRequest = new HttpClient(this);
        unityReportRequest = new HttpClient(this);
        // Shows the stored total as text, empty when nothing has been saved yet.
        starsText.setText(prefs.getString("stars", ""));
        spinning = Boolean.FALSE;
        // prize of each wheel slice; slice 0 is the jackpot
        prizes.add(500);
        prizes.add(5);
        prizes.add(10);
        prizes.add(15);
        prizes.add(20);
        prizes.add(50);
        // final rotation in degrees that stops the wheel on the matching slice
        rotations.add(3600);
        rotations.add(3660);
        rotations.add(3720);
        rotations.add(3780);
        rotations.add(3840);
        rotations.add(3900);
        Appodeal.show(this, 8);
        // Placeholder until the first spin; SpinClickListener overwrites it before any read.
        slice = -1;
        spinButton.setOnClickListener(new SpinClickListener());
        reportListener = new ReportListener();
        unityReportListener = new UnityReportListener();
        animator.addListener(new SpinAnimationListener());
        unityLoadListener = new UnityLoadListener();
        unityShowListener = new UnityShowListener();
    }

    /**
     * Registers the banner listener before refreshBanner so the loaded banner reaches
     * onUnityBannerLoaded, and starts loading the "roleta" placement whose outcome sets adLoaded.
     */
    private void initializeLogic() {
        testMode = Boolean.FALSE;
        UnityBanners.setBannerListener(new BannerListener());
        UnityAds.initialize(this, unityGameId, testMode);
        UnityAds.load(placementId, unityLoadListener);
        // setup returns the drawable itself, so it can be passed straight to setBackground.
        spinButton.setBackground(new RoundedDrawable().setup(25, -11180289));
        refreshBanner();
    }

    /**
     * Requests content asynchronously; showTapjoyAd later checks isContentAvailable on this
     * placement. Placement events go to TapjoyPlacementListener and video events to this activity.
     */
    private void loadTapjoyPlacement() {
        Tapjoy.setActivity(this);
        placement = Tapjoy.getPlacement("Roleta", new TapjoyPlacementListener());
        placement.setVideoListener(this);
        placement.requestContent();
    }

    /**
     * Restoring "GIRAR" is what lets the next tap spin instead of showing an ad; it also requests
     * fresh Tapjoy content for a later fallback.
     */
    public void resetSpinButton() {
        spinButton.setText("GIRAR");
        loadTapjoyPlacement();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.roleta);
        initialize(bundle);
        initializeLogic();
    }

    /**
     * With no banner view, asks Unity for the "banner" banner; otherwise destroys the current one.
     * onUnityBannerUnloaded clears bannerView first, so an unload always leads to a new load here.
     */
    public void refreshBanner() {
        if (bannerView == null) {
            UnityBanners.loadBanner(this, "banner");
        } else {
            UnityBanners.destroy();
        }
    }

    /**
     * Uses the placement from the latest loadTapjoyPlacement call and only shows a message when
     * not connected or when content is not yet ready.
     */
    public void showTapjoyAd() {
        if (Tapjoy.isConnected()) {
            if (placement.isContentAvailable()) {
                placement.showContent();
            } else {
                AppUtils.showMessage(getApplicationContext(), "Carregando an\u00fancio...");
            }
        } else {
            AppUtils.showMessage(getApplicationContext(), "Conectando por favor aguarde...");
        }
    }

    /**
     * Without a Unity ad, repeated taps alternate: the first sets placementId to "repositor" and
     * tries Tapjoy, the next switches back to "roleta" and reloads Unity, and so on. The
     * placementId set here is also the one UnityShowListener reloads.
     */
    public void showAd() {
        if (adLoaded) {
            UnityAds.show(this, placementId, unityShowListener);
        } else if (placementId.equals("repositor")) {
            placementId = "roleta";
            UnityAds.load(placementId, unityLoadListener);
        } else {
            placementId = "repositor";
            showTapjoyAd();
        }
    }

    /**
     * These activity-level callbacks are left empty; the activity is registered only as the video
     * listener, and placement events go to TapjoyPlacementListener.
     */
    public void onClick(TJPlacement tjPlacement) {}

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {}

    @Override
    public void onContentReady(TJPlacement tjPlacement) {}

    @Override
    public void onContentShow(TJPlacement tjPlacement) {}

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest request, String productId) {}

    public void onRequestFailure(final TJPlacement tjPlacement, final TJError tjError) {}

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {}

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest request, String itemId, int quantity) {}

    @Override
    public void onVideoComplete(TJPlacement tjPlacement) {}

    @Override
    public void onVideoError(TJPlacement tjPlacement, String message) {}

    @Override
    public void onVideoStart(TJPlacement tjPlacement) {}
    
    class SpinClickListener
    implements View.OnClickListener {
        public void onClick(View view) {
            // The button text acts as state: any text other than "GIRAR", or a spin still running,
            // sends the tap to showAd.
            if (!spinButton.getText().toString().equals("GIRAR") || spinning) {
                showAd();
                return;
            }
            // Rotation restarts at 0, so the end angle from rotations is absolute and the stop
            // slice does not depend on the previous spin.
            wheelImage.setRotation(0.0f);
            if (jackpot) {
                slice = 0;
            } else {
                // Normal spins take their slice from AppUtils.getRandom(1, 5); slice 0 is set here
                // only by the jackpot branch.
                slice = AppUtils.getRandom(1, 5);
            }
            rotation = rotations.get(slice);
            // Set before start so taps during the 3-second animation go to showAd rather than
            // restarting the wheel.
            spinning = true;
            animator.setTarget(wheelImage);
            animator.setPropertyName("rotation");
            animator.setFloatValues(0.0f, rotation);
            // With the linear interpolator, e.g. 3600 degrees over 3000 ms is a constant 1200
            // degrees per second.
            animator.setDuration(3000L);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            return;
        }
    }
    
    class ReportListener
    implements HttpClient.ResponseCallback {
        /**
         * Only the first report uses this listener; the jackpot flag it sets lasts until the end
         * of the next spin. Error replies change nothing.
         */
        public void onResponse(String tag, String response, HashMap<String, Object> headers) {
            // the server flags the next spin as the jackpot
            if(response.contains("sortiado")){
                jackpot = true;
            }
        }
        
        public void onErrorResponse(String tag, String message) {
        }
    }
    
    class RoundedDrawable
    extends GradientDrawable {
        public GradientDrawable setup(int radius, int color) {
            this.setCornerRadius(radius);
            this.setColor(color);
            return this;
        }
    }
    
    class UnityReportListener
    implements HttpClient.ResponseCallback {
        public void onResponse(String tag, String response, HashMap<String, Object> headers) {
        }
        
        public void onErrorResponse(String tag, String message) {
        }
    }
    
    class SpinAnimationListener
    implements Animator.AnimatorListener {
        public void onAnimationCancel(Animator animator) {
        }
        
        /**
         * Runs when the wheel stops; slice 0 draws a prize from getRandom(60, 500), other slices
         * read prizes, e.g. slice 4 pays 20. The jackpot flag is cleared so it applies to one
         * spin.
         */
        public void onAnimationEnd(Animator animator) {
            spinning = false;
            if (slice == 0) {
                prize = AppUtils.getRandom(60, 500);
            } else {
                prize = prizes.get(slice);
            }
            jackpot = false;
            // The total is stored as text: parsed as a double, the prize is added, then truncated
            // to long, e.g. "120" plus 15 gives "135". The label and both reports read this new
            // total back.
            prefs.edit().putString("stars", String.valueOf((long)(Double.parseDouble(prefs.getString("stars", "")) + prize))).commit();
            // Switching the text forces the next tap through showAd before another spin is
            // allowed.
            spinButton.setText("DESBLOQUEAR");
            AppUtils.showMessage(getApplicationContext(), "Parab\u00e9ns ganhou: " + String.valueOf(prize).concat(" Estrelas"));
            starsText.setText(prefs.getString("stars", ""));
            // Sends the prize as an integer string; this reply is the one checked for the jackpot
            // marker.
            reportRequest.startRequest("GET", "https://api.example/contap/rela?a=Ganhe nas Estrelas&u=" + prefs.getString("uid", "") + "&n=" + "Relatório Giro" + "&f=" + prefs.getString("stars", "") + "&ad=" + prefs.getString("ads", "") + "&as=" + prize.toString() + "&as2=" + "0", "body", reportListener);
            // Sends the prize via Double.toString, so 20 appears as "20.0"; the reply is ignored.
            unityReportRequest.startRequest("GET", "https://reports.example/contap/relatorio?a=Ganhe nas Estrelas&u=" + prefs.getString("uid", "") + "&n=" + "Relatório de ganho unity" + "&p=" + prefs.getString("stars", "") + "&ad=" + prefs.getString("ads", "") + "&v=" + Double.toString(prize) + "&c=" + prefs.getString("code", ""), "body", unityReportListener);
        }
        
        public void onAnimationRepeat(Animator animator) {
        }
        
        public void onAnimationStart(Animator animator) {
        }
    }
    
    class UnityLoadListener
    implements IUnityAdsLoadListener {
        /**
         * Sets the flag for any loaded placement without checking its id.
         */
        public void onUnityAdsAdLoaded(String placementId) {
            adLoaded = true;
        }
        
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError loadError, String message) {
            adLoaded = false;
        }
    }
    
    class UnityShowListener
    implements IUnityAdsShowListener {
        public void onUnityAdsShowClick(String placementId) { }
        
        /**
         * Runs whatever the completion state: the button is reset, the flag cleared and the outer
         * placementId reloaded, which the parameter of the same name hides, hence the qualified
         * access.
         */
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState showCompletionState) {
            resetSpinButton();
            adLoaded = false;
            UnityAds.load(RoletaActivity.this.placementId, unityLoadListener);
        }
        
        /**
         * Clears the flag without reloading, so the next showAd tap takes a fallback branch.
         */
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            adLoaded = false;
        }
        
        public void onUnityAdsShowStart(String placementId) { }
    }

    class TapjoyPlacementListener
    implements TJPlacementListener {
        /**
         * Dismissing Tapjoy content is what restores the spin button and requests new content.
         */
        public void onContentDismiss(TJPlacement tjPlacement) {
            resetSpinButton();
        }

        public void onContentShow(TJPlacement tjPlacement) {
            TapjoyLog.i(TapjoyAppSettings.TAG, "onContentShow for placement " + tjPlacement.getName());
        }

        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest request, String productId) {
            // Acknowledges the request; nothing is granted in this class.
            request.completed();
        }

        public void onRequestSuccess(TJPlacement tjPlacement) {
            // The returned availability is discarded; showTapjoyAd checks it again when needed.
            tjPlacement.isContentAvailable();
        }

        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest request, String itemId, int quantity) {
            request.completed();
        }

        public void onClick(TJPlacement tjPlacement) {
        }

        public void onContentReady(TJPlacement tjPlacement) {
        }

        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        }
    }
    
    private class BannerListener
    implements IUnityBannerListener {
        public void onUnityBannerClick(String s) {
        }

        public void onUnityBannerError(String s) {
        }

        public void onUnityBannerHide(String s) {
        }

        /**
         * Both branches store the view, add it to the grupo view group and set bannerLoaded; the
         * first branch also removes the view from grupo before adding it.
         */
        public void onUnityBannerLoaded(String s, View view) {
            if (bannerLoaded) {
                ((ViewGroup)findViewById(R.id.grupo)).removeView(view);
                bannerView = view;
                ((ViewGroup)findViewById(R.id.grupo)).addView(view);
                bannerLoaded = true;
            } else {
                bannerView = view;
                ((ViewGroup)findViewById(R.id.grupo)).addView(view);
                bannerLoaded = true;
            }
        }

        public void onUnityBannerShow(String s) {
        }

        /**
         * Clearing bannerView makes refreshBanner take its load branch, then a message with the
         * placement id and " Erro" is shown.
         */
        public void onUnityBannerUnloaded(String placementId) {
            bannerView = null;
            refreshBanner();
            AppUtils.showMessage(getApplicationContext(), placementId.concat(" Erro"));
        }
    }


}
