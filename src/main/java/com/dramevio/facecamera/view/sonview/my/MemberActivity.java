/*
 * Sells membership through a screen that fetches price tiers, lets the user pick one of three
 * tiers and a payment channel, and starts an Alipay or WeChat payment. Each resume re-fetches the
 * tiers, merges the per-channel server entries into one bean per goods name, and fills the price,
 * description, day and original-price views. Selections live in two shared ints: viptype (the tier
 * index, 0 to 2) and play (0 for Alipay, 1 for WeChat). The purchase button reads both to pick the
 * tier and the flow. Alipay results come back through a Handler and WeChat results through a
 * sticky EventBus event; both lead to a user-info refresh that closes the screen.
 */
package com.dramevio.facecamera.view.sonview.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Alipayentity;
import com.dramevio.facecamera.entity.FirstEvent;
import com.dramevio.facecamera.entity.MemberPricesBean;
import com.dramevio.facecamera.entity.MemberPricessBean;
import com.dramevio.facecamera.entity.Wxplyentity;
import com.dramevio.facecamera.utils.NetWorkUtils;
import com.dramevio.facecamera.utils.PayResult;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.Sharepayment;
import com.dramevio.facecamera.utils.Showbuffer;
import com.dramevio.facecamera.utils.sin.SignForInster;
import com.dramevio.facecamera.view.main.activity.BaseActivity;
import com.dramevio.facecamera.view.main.activity.MainActivity;
import com.dramevio.facecamera.view.main.activity.WebViewActivity;
import com.dramevio.facecamera.view.sonview.home.FreeActivity;
import com.dramevio.facecamera.view.sonview.my.login.OneKeyLoginActivity;
import com.dramevio.facecamera.weight.CenterCropRoundCornerTransform;
import com.dramevio.facecamera.weight.CountdownsView;
import com.dramevio.facecamera.wxapi.WXEntryActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registers itself as the click listener for the three purchase tiers, so onClick below handles
 * only those ids; the other views use their own anonymous listeners.
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Purchase tier views in tier order; a view's position here matches the viptype value that
     * onClick assigns to it and the index used into the tier list.
     */
    private int[] rids = new int[]{R.id.purchase1,R.id.purchase2,R.id.purchase3};
    /**
     * The four benefit tabs, paired by position with the four top banner pages (tab n selects page
     * n and page n highlights tab n).
     */
    private int[] viptext = new int[]{R.id.viptext1,R.id.viptext2,R.id.viptext3,R.id.viptext4};
    private TextView pricetext1,pricetext2,pricetext3;
    private TextView description1,description2,description3;
    private TextView texttime1,texttime2,texttime3;
    private TextView datetiem1,datetiem2,datetiem3;
    private TextView pricedatetext1,pricedatetext2,pricedatetext3;
    private CountdownsView countdownView;
    private IWXAPI api;
    /**
     * Tier data built by getprice; null until the first successful price response, which the
     * purchase button checks before it reads any tier.
     */
    private MemberPricesBean info;
    private LinearLayout openmember,playwx,playzfb,datetimeidly;
    private AlertDialog alertDialog;
    private ConvenientBanner convenientBanner;

    /**
     * Drawable ids for the top banner; its size (4) is the modulus that maps banner page positions
     * back to tabs.
     */
    private List<Integer> localImages;
    /**
     * Chosen payment channel: 0 routes to alipay and shows Alipay prices, 1 routes to
     * addPreTradingRecord and shows WeChat prices.
     */
    int play=0;
    /**
     * Chosen tier index into info.getPersonalvip(); it starts at 1 so it agrees with the middle
     * tier that onCreate preselects.
     */
    int viptype=1;
    /**
     * The what-code that tags Alipay results sent from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Builds the screen: makes the status bar transparent (Lollipop and later) or translucent
     * (KitKat), binds views and listeners, preselects the middle tier and the Alipay channel, sets
     * up the banner and its tabs, and registers with EventBus. Prices are not loaded here;
     * onResume does that, so info stays null until the first response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            int option =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The close icon does not finish the screen directly; it opens the retention dialog, as
        // the back key does.
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdiogback();
            }
        });

        // Must run before settype below only so the tier views have listeners; settype itself just
        // toggles the selected state.
        bindEvent();
        pricetext1 = findViewById(R.id.pricetext1);
        pricetext2 = findViewById(R.id.pricetext2);
        pricetext3 = findViewById(R.id.pricetext3);
        description1 = findViewById(R.id.description1);
        description2 = findViewById(R.id.description2);
        description3 = findViewById(R.id.description3);
        texttime1 = findViewById(R.id.texttime1);
        texttime2 = findViewById(R.id.texttime2);
        texttime3 = findViewById(R.id.texttime3);

        datetiem1 = findViewById(R.id.datetiem1);
        datetiem2 = findViewById(R.id.datetiem2);
        datetiem3 = findViewById(R.id.datetiem3);

        pricedatetext1 = findViewById(R.id.pricedatetext1);
        pricedatetext1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        pricedatetext2 = findViewById(R.id.pricedatetext2);
        pricedatetext2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        pricedatetext3 = findViewById(R.id.pricedatetext3);
        pricedatetext3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线

        datetimeidly = findViewById(R.id.datetimeidly);
        countdownView=findViewById(R.id.datetimeid);
        // The middle tier is preselected, which matches viptype's starting value of 1.
        settype(R.id.purchase2);
        playzfb = findViewById(R.id.playzfb);
        playzfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("print", getClass().getSimpleName() + ">>>>-------zfb------>");
                playzfb.setSelected(true);
                playwx.setSelected(false);
                // Switching channel only swaps the displayed prices; the tier chosen in viptype
                // stays the same, and openmember reads play to pick the flow.
                play=0;
                // Reads tiers 0 to 2 from info, so the list must hold at least three entries.
                pricetext1.setText(info.getPersonalvip().get(0).getPrice()+"");
                pricetext2.setText(info.getPersonalvip().get(1).getPrice()+"");
                pricetext3.setText(info.getPersonalvip().get(2).getPrice()+"");
            }
        });
        playwx =  findViewById(R.id.playwx);
        playwx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("print", getClass().getSimpleName() + ">>>>-------wx------>");
                playzfb.setSelected(false);
                playwx.setSelected(true);
                // Same three tiers, but showing each tier's WeChat price instead of its Alipay
                // price.
                play=1;
                pricetext1.setText(info.getPersonalvip().get(0).getWxprice()+"");
                pricetext2.setText(info.getPersonalvip().get(1).getWxprice()+"");
                pricetext3.setText(info.getPersonalvip().get(2).getWxprice()+"");
            }
        });
        // Alipay is the default channel, matching play's starting value of 0; getprice may switch
        // to WeChat when the first tier has no Alipay entry.
        playzfb.setSelected(true);
        openmember =  findViewById(R.id.openmember);
        openmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((info==null)){
                    Toast.makeText(MemberActivity.this,"系统维护中",Toast.LENGTH_SHORT).show();
                    return;
                }
                // viptype picks the tier (0, 1 or 2) and play picks the flow; for example viptype
                // 2 with play 1 sends tier 2 to addPreTradingRecord for a WeChat order. Any other
                // viptype value does nothing.
                switch (viptype){
                    case 0:
                        if (play==0){
                            alipay(info.getPersonalvip().get(0));
                        }else {
                            addPreTradingRecord(info.getPersonalvip().get(0));
                        }
                        break;
                    case 1:
                        if (play==0){
                            alipay(info.getPersonalvip().get(1));
                        }else {
                            addPreTradingRecord(info.getPersonalvip().get(1));
                        }
                        break;
                    case 2:
                        if (play==0){
                            alipay(info.getPersonalvip().get(2));
                        }else {
                            addPreTradingRecord(info.getPersonalvip().get(2));
                        }
                        break;
                }
            }
        });
        // Registered here and unregistered in onDestroy, so sticky payment events posted while the
        // screen was hidden are still delivered once it exists.
        EventBus.getDefault().register(this);
        findViewById(R.id.vipPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MemberActivity.this,WebViewActivity.class);
                intent.putExtra("title","会员服务条例");
                intent.putExtra("url",getString(R.string.vipPolicy));
                startActivity(intent);
            }
        });
        convenientBanner=findViewById(R.id.convenientBanner);
        localImages= new ArrayList<>();
        localImages.add(R.drawable.icon_vipbanner1);
        localImages.add(R.drawable.icon_vipbanner2);
        localImages.add(R.drawable.icon_vipbanner3);
        localImages.add(R.drawable.icon_vipbanner4);
        // The top banner auto-advances every 7000 ms; item clicks are ignored, and the tab
        // highlight follows the page through the listener below.
        convenientBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localImages)
                .startTurning(7000)
                .setPageIndicator(new int[]{R.drawable.page, R.drawable.page_now})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                    }
                });
        convenientBanner.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.d("print", getClass().getSimpleName() + ">>>>-------position------>"+i);
                // The modulo keeps any page position the banner reports inside 0 to 3, so page 5
                // with four images highlights viptext2.
                switch (i%localImages.size()){
                    case 0:
                        settypeviptext(R.id.viptext1);
                        break;
                    case 1:
                        settypeviptext(R.id.viptext2);
                        break;
                    case 2:
                        settypeviptext(R.id.viptext3);
                        break;
                    case 3:
                        settypeviptext(R.id.viptext4);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        for (int viptext:viptext){
            // Each tab click highlights the tab and moves the banner to the matching page; that
            // page change also fires onPageSelected, which sets the same highlight again.
            findViewById(viptext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()){
                        case R.id.viptext1:
                            settypeviptext(R.id.viptext1);
                            convenientBanner.getViewPager().setCurrentItem(0);
                            break;
                        case R.id.viptext2:
                            settypeviptext(R.id.viptext2);
                            convenientBanner.getViewPager().setCurrentItem(1);
                            break;
                        case R.id.viptext3:
                            settypeviptext(R.id.viptext3);
                            convenientBanner.getViewPager().setCurrentItem(2);
                            break;
                        case R.id.viptext4:
                            settypeviptext(R.id.viptext4);
                            convenientBanner.getViewPager().setCurrentItem(3);
                            break;
                    }
                }
            });
        }
        // The first tab starts highlighted to match the banner's first page.
        settypeviptext(R.id.viptext1);
        TextView free = findViewById(R.id.free);
        // The free-membership entry is shown only when the stored appStore channel string contains
        // a specific marker; otherwise it keeps the visibility set in the layout.
        if (SharedUtil.getString("appStore").contains("vivo")){
            free.setVisibility(View.VISIBLE);
        }

        free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MemberActivity.this, FreeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 绑定监听事件
     */
    private void bindEvent() {
        // Uses the activity itself as the listener, so every id in rids must be handled in
        // onClick.
        for (int i=0;i<rids.length;i++){
            findViewById(rids[i]).setOnClickListener(this);
        }
    }

    /**
     * Records the tapped tier's index in viptype and highlights only that tier; ids not in rids
     * are ignored.
     */
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.purchase1:
                viptype=0;
                settype(R.id.purchase1);
                break;
            case R.id.purchase2:
                viptype=1;
                settype(R.id.purchase2);
                break;
            case R.id.purchase3:
                viptype=2;
                settype(R.id.purchase3);
                break;
        }
    }


    /**
     * Selects the view with the given id and deselects the other tier views, so exactly one tier
     * shows as selected when id is in rids and none when it is not.
     */
    public void settype(int id){
        for (int rid:rids){
            findViewById(rid).setSelected(id==rid);
        }
    }
    /**
     * Same single-selection rule as settype, applied to the four benefit tabs.
     */
    public void settypeviptext(int id){
        for (int viptext:viptext){
            findViewById(viptext).setSelected(id==viptext);
        }
    }

    /**
     * Alternative purchase path: stores the tier's vtype, checks the network, and refuses with a
     * maintenance toast when the loaded bean has neither channel enabled; otherwise a Sharepayment
     * dialog offers the channels and routes to the same WeChat or Alipay flows as the purchase
     * button.
     */
    public void payment(MemberPricesBean.PersonalvipBean info){
        SharedUtil.putString("vtype",info.getVtype()+"");
        if (NetWorkUtils.isNetworkAvailable(this)){
            if (!this.info.isWxStatus()&&!this.info.isZfbStatus()){
                Toast.makeText(MemberActivity.this,"支付系统在维护",Toast.LENGTH_SHORT).show();
                return;
            }
            Sharepayment sharepayment=new Sharepayment();
            // The dialog receives this tier's own channel flags, so it can offer only the channels
            // this tier has.
            sharepayment.showDialog(MemberActivity.this, info, info.isWxStatus(), info.isZfbStatus(), new Sharepayment.OnClicklistener() {
                @Override
                public void onClickwx() {
                    addPreTradingRecord(info);
                }

                @Override
                public void onClickzfb() {
                    alipay(info);
                }

                @Override
                public void onCancel() {

                }
            });

        }
        else{
            Toast.makeText(this,"请检查网络",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Re-fetches prices every time the screen returns to the foreground, for example after the
     * login screen closes, so the userID-dependent request and the view contents stay current.
     */
    @Override
    public void onResume(){
        super.onResume();
        getprice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Shows a loading dialog and requests the price list on the io scheduler, handling results on
     * the main thread. A missing userID is sent as "no". The dialog closes in onCompleted or
     * onError. A response whose code is not 1 changes nothing, so info keeps its previous value.
     */
    @SuppressLint("CheckResult")
    private void getprice() {
        Showbuffer showbuffer=new Showbuffer().showdialoggolden(this);
        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + (SharedUtil.getString("userID") != null));
        ApiRetrofit.getInstance().getApiService().getPrices(getString(R.string.joinType), SharedUtil.getString("appStore"), SharedUtil.getString("userID") == null ? "no" : SharedUtil.getString("userID"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberPricessBean>(){
                    @Override
                    public void onCompleted() {
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + e);
                        showbuffer.closedialog();
                        Toast.makeText(MemberActivity.this,"网络异常，请检查网络连接",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MemberPricessBean response) {
                        System.out.println(response);

                        // Tiers are sorted by QuanZhong in ascending order; each QuanZhong must be
                        // an integer string, because parseInt throws on anything else.
                        if (response.getCode() == 1) {
                            Log.d("print", getClass().getSimpleName() + ">>>>-----response------->" + response);
                            List<String> goodsnameList = new ArrayList<>();
                            List<MemberPricessBean.InfoBean> infobeans=response.getInfo();
                            //自定义比较器
                            Collections.sort(infobeans,new Comparator<MemberPricessBean.InfoBean>() {
                                //升序进行排序
                                public int compare(MemberPricessBean.InfoBean o1,
                                                   MemberPricessBean.InfoBean o2) {
                                    // The comparison is on the numeric weight, not on the string,
                                    // so "10" sorts after "9".
                                    String vType1=o1.getQuanZhong();
                                    String  vType2=o2.getQuanZhong();
                                    return Integer.parseInt(vType1) - Integer.parseInt(vType2);
                                }
                            });

                            // Collects distinct goods names in sorted order. Each name becomes one
                            // tier, and the first occurrence fixes its position, so a name sold
                            // through both channels yields one tier, not two.
                            for (MemberPricessBean.InfoBean infoBean:infobeans) {
                                if (!goodsnameList.contains(infoBean.getGoodsName())){
                                    goodsnameList.add(infoBean.getGoodsName());
                                }
                            }
                            List<MemberPricesBean.PersonalvipBean> infoBeans=new ArrayList<>();
                            MemberPricessBean.InfoBean wxinfo;
                            MemberPricessBean.InfoBean zfbinfo;
                            // For each goods name, finds its WeChat entry and its Alipay entry. A
                            // name with neither entry is skipped, so the tier count can be less
                            // than the number of names.
                            for (String goodsname:goodsnameList) {
                                wxinfo = getinfobean(goodsname,"wx",response);
                                zfbinfo = getinfobean(goodsname,"zfb",response);
                                MemberPricesBean.PersonalvipBean personalvipBean;
                                // With both channels present, id, name, description, original
                                // price and days come from the WeChat entry, the two prices come
                                // from their own entries, and the per-day figure uses the Alipay
                                // price.
                                if (wxinfo!=null&&zfbinfo!=null){
                                    personalvipBean=new MemberPricesBean.PersonalvipBean(
                                            true,
                                            true,
                                            wxinfo.getId(),
                                            zfbinfo.getPrice(),
                                            wxinfo.getPrice(),
                                            wxinfo.getYuanPrice(),
                                            wxinfo.getHuiyuanDays(),
                                            getdatepice(zfbinfo.getPrice(),wxinfo.getHuiyuanDays()),
                                            wxinfo.getGoodsName(),
                                            wxinfo.getDescription()
                                    );
                                    infoBeans.add(personalvipBean);
                                }else if (wxinfo!=null){
                                    // WeChat only: the Alipay price slot is filled with the WeChat
                                    // price too, and the first flag is false.
                                    personalvipBean=new MemberPricesBean.PersonalvipBean(
                                            false,
                                            true,
                                            wxinfo.getId(),
                                            wxinfo.getPrice(),
                                            wxinfo.getPrice(),
                                            wxinfo.getYuanPrice(),
                                            wxinfo.getHuiyuanDays(),
                                            getdatepice(wxinfo.getPrice(),wxinfo.getHuiyuanDays()),
                                            wxinfo.getGoodsName(),
                                            wxinfo.getDescription()
                                    );
                                    infoBeans.add(personalvipBean);
                                }else if (zfbinfo!=null){
                                    // Alipay only: the WeChat price is "0" and the second flag is
                                    // false; all other fields come from the Alipay entry.
                                    personalvipBean=new MemberPricesBean.PersonalvipBean(
                                            true,
                                            false,
                                            //产品ID
                                            zfbinfo.getId(),
                                            //支付宝价格
                                            zfbinfo.getPrice(),
                                            //微信价格
                                            "0",
                                            //原价
                                            zfbinfo.getYuanPrice(),
                                            //有效天数
                                            zfbinfo.getHuiyuanDays(),
                                            //单日价格
                                            getdatepice(zfbinfo.getPrice(),zfbinfo.getHuiyuanDays()),
                                            //产品名字
                                            zfbinfo.getGoodsName(),
                                            //描述
                                            zfbinfo.getDescription()
                                    );
                                    infoBeans.add(personalvipBean);
                                }
                            }

                            // Replaces info on every response; both top-level flags are always
                            // true here, so channel availability is decided per tier.
                            info=new MemberPricesBean(true,true,infoBeans);
                            // Channel visibility is decided from the first tier alone. A first
                            // tier without an Alipay entry hides the Alipay option and forces play
                            // to 1, so the later branch shows WeChat prices.
                            if (!info.getPersonalvip().get(0).isWxStatus()){
                                playwx.setVisibility(View.GONE);
                            }
                            if (!info.getPersonalvip().get(0).isZfbStatus()){
                                playzfb.setVisibility(View.INVISIBLE);
                                play =1;
                            }
                            Log.d("print", getClass().getSimpleName() + ">>>>------------->" + info);
                            // Tiers 0 to 2 are read directly, so fewer than three merged tiers
                            // throws here.
                            pricetext1.setText(infoBeans.get(0).getPrice()+"");
                            pricetext2.setText(infoBeans.get(1).getPrice()+"");
                            pricetext3.setText(infoBeans.get(2).getPrice()+"");
                            description1.setText(info.getPersonalvip().get(0).getDescription());
                            description2.setText(info.getPersonalvip().get(1).getDescription());
                            description3.setText(info.getPersonalvip().get(2).getDescription());
                            // Repaints prices for the current channel, so a channel chosen before
                            // this refresh keeps showing its own prices.
                            if (play==0){
                                playzfb.setSelected(true);
                                playwx.setSelected(false);
                                pricetext1.setText(infoBeans.get(0).getPrice()+"");
                                pricetext2.setText(infoBeans.get(1).getPrice()+"");
                                pricetext3.setText(infoBeans.get(2).getPrice()+"");
                            }else {
                                playzfb.setSelected(false);
                                playwx.setSelected(true);
                                pricetext1.setText(infoBeans.get(0).getWxprice()+"");
                                pricetext2.setText(infoBeans.get(1).getWxprice()+"");
                                pricetext3.setText(infoBeans.get(2).getWxprice()+"");
                            }
                            // The day title, the struck-through original price and the per-day
                            // price fill the remaining tier fields.
                            texttime1.setText(infoBeans.get(0).getDaytitle());
                            texttime2.setText(infoBeans.get(1).getDaytitle());
                            texttime3.setText(infoBeans.get(2).getDaytitle());

                            pricedatetext1.setText("原价"+infoBeans.get(0).getOriginalPrice());
                            pricedatetext2.setText("原价"+infoBeans.get(1).getOriginalPrice());
                            pricedatetext3.setText("原价"+infoBeans.get(2).getOriginalPrice());

                            // Per-day text comes from getdatepice via the bean, for example
                            // "0.96元/天".
                            datetiem1.setText(infoBeans.get(0).getMean()+"");
                            datetiem2.setText("0.001元/天");
                            datetiem3.setText(infoBeans.get(2).getMean()+"");
                            // Shows the countdown strip and starts it at the value returned by
                            // gettimelongs.
                            if ((SharedUtil.getString("userID") == null)){
                                datetimeidly.setVisibility(View.VISIBLE);
                                countdownView.setlongtime(gettimelongs());
                            }else {
                                datetimeidly.setVisibility(View.VISIBLE);
                                countdownView.setlongtime(gettimelongs());
                            }
                        }
                    }
                });
    }
    /**
     * Returns the first entry whose goods name equals goodsname exactly and whose payType contains
     * payType as a substring, so "wx" also matches any longer payType string that contains it.
     * Returns null when nothing matches; the caller branches on that null.
     */
    public MemberPricessBean.InfoBean getinfobean(String goodsname, String payType, MemberPricessBean infoBeans){
        for (MemberPricessBean.InfoBean infoBean:infoBeans.getInfo()) {
            if (infoBean.getGoodsName().equals(goodsname)&&infoBean.getPayType().contains(payType)){
                return infoBean;
            }
        }
        return null;
    }

    /**
     * Returns the current time plus 180000 ms (three minutes); the calendar built above it does
     * not feed into the result.
     */
    public static long gettimelong() {
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,24);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.MILLISECOND,0);
        long longtime=System.currentTimeMillis()+180000;
        return longtime;
    }
    /**
     * Countdown target for the offer strip: returns the current time plus 180000 ms on the normal
     * path. Returns 0 when the stored registertime cannot be parsed as "yyyy-MM-dd HH:mm:ss",
     * because the catch skips the assignment.
     */
    public static long gettimelongs() {
        long longtime = 0;
        try {
            long time;
            // The stored registration timestamp is used when present; otherwise the value from
            // gettimelong is used.
            if (SharedUtil.getString("registertime") != null) {
                SimpleDateFormat format =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
                Date date = null;
                date = format.parse(SharedUtil.getString("registertime"));
                time = date.getTime();
            } else {
                time = gettimelong();
            }
            //注册时间 时分秒是否大于目前时分秒
            Calendar calendar = Calendar.getInstance();
            // Keeps today's date, then moves the registration time of day onto it. For example, a
            // registration at 2024-01-05 20:00:00 becomes 20:00 today, and one more day is added
            // when that moment has already passed.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            //重新设置时间
            calendar.setTimeInMillis(time);
            calendar.set(Calendar.YEAR,year);
            calendar.set(Calendar.MONTH,month);
            calendar.set(Calendar.DAY_OF_MONTH,day);
            if (System.currentTimeMillis()>calendar.getTimeInMillis()){
                calendar.add(Calendar.HOUR_OF_DAY,24);
            }
            // The return value is taken from the clock here, not from the adjusted calendar.
            longtime = System.currentTimeMillis()+180000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Callers pass this straight to CountdownsView.setlongtime, so a parse failure gives it 0.
        return longtime;
    }

    /**
     * 支付宝
     */
    public void alipay(MemberPricesBean.PersonalvipBean info){
        // Alipay requires a logged-in user; without a userID it only shows a toast and does not
        // open the login screen, unlike the WeChat path.
        if ((SharedUtil.getString("userID")==null)){
            Toast.makeText(MemberActivity.this,"请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        // A TreeMap with natural string order hands the fields to maptobody in sorted key order:
        // dayNum, goodsId, joinType, total_amount, userToken.
        Map<String, Object> map = new TreeMap<>(new Comparator<String>() {
            //Comparator<String>    之后逻辑跳到 compare(String obj1, String obj2)中
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        map.put("joinType",getString(R.string.joinType));
        map.put("userToken", SharedUtil.getString("userID"));
        map.put("goodsId", info.getId());
        // Sends the tier's Alipay price as the amount; the WeChat path sends getWxprice instead.
        map.put("total_amount", info.getPrice());
        map.put("dayNum", info.getDay());
        String bodys=SignForInster.maptobody(map);
        // The body is sent form-urlencoded as built by maptobody.
        okhttp3.RequestBody body=okhttp3.RequestBody.create((MediaType.parse("application/x-www-form-urlencoded")),bodys);
        ApiRetrofit.getInstance().getApiService().alipay(body).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Alipayentity>(){
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Toast.makeText(MemberActivity.this,"支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Alipayentity response) {
                        System.out.println(response.toString());
                        // Only code 1 carries an order string to pay; any other code, or a
                        // transport error, ends with a failure toast.
                        if (response.getCode() == 1) {
                            // payV2 blocks until the user finishes in the Alipay UI, so it runs on
                            // a new thread, and its result is posted back to mHandler on the main
                            // thread.
                            final Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(MemberActivity.this);
                                    // The true argument asks the SDK to show its loading indicator
                                    // while it launches.
                                    Map<String, String> result = alipay.payV2(response.getOrderString(), true);
                                    Log.i("msp", result.toString());

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    // Posting is needed because views and showdiogsuccess must be
                                    // touched on the main thread, which owns mHandler.
                                    mHandler.sendMessage(msg);
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            Toast.makeText(MemberActivity.this,"支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler is
     * bound to the main looper and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG messages are handled; their obj is the raw result map from payV2.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The cast matches what the pay thread puts in msg.obj.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only the success status refreshes the user and closes the screen; any
                        // other status leaves the screen open and shows nothing.
                        showdiogsuccess();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 微信
     */
    public void addPreTradingRecord(MemberPricesBean.PersonalvipBean info){
        // WeChat orders require login; without a userID the login screen opens, and a later
        // onResume re-fetches prices for the logged-in user.
        if ((SharedUtil.getString("userID")==null)){
            startActivity(new Intent(this, OneKeyLoginActivity.class));
            Toast.makeText(MemberActivity.this,"请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog stays up until the pre-order request completes or fails.
        Showbuffer showbuffer=new Showbuffer().showdialog(this);
        // Same sorted field map as in alipay, so both requests are built the same way.
        Map<String, Object> map = new TreeMap<>(new Comparator<String>() {
            //Comparator<String>    之后逻辑跳到 compare(String obj1, String obj2)中
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        map.put("joinType",getString(R.string.joinType));
        map.put("userToken", SharedUtil.getString("userID"));
        map.put("goodsId", info.getId());
        // The amount is the tier's WeChat price, which is "0" for a tier that has only an Alipay
        // entry.
        map.put("total_amount", info.getWxprice());
        map.put("dayNum", info.getDay());
        String bodys=SignForInster.maptobody(map);
        okhttp3.RequestBody body=okhttp3.RequestBody.create((MediaType.parse("application/x-www-form-urlencoded")),bodys);
        // Creates a server-side pre-order and returns the parameters the WeChat SDK needs to start
        // the payment.
        ApiRetrofit.getInstance().getApiService().addPreTradingRecord(body).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wxplyentity>(){
                    @Override
                    public void onCompleted() {
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showbuffer.closedialog();
                        System.out.println(e);
                        Toast.makeText(MemberActivity.this,"支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Wxplyentity response) {
                        System.out.println(response);
                        // Success is decided by errorMsg equal to "success"; otherwise the
                        // response's msg is shown as a toast.
                        if (response.getInfo().getErrorMsg().equals("success")){
                            // The api field is assigned here before reqMethodFunc uses it, so
                            // reqMethodFunc must only run after this line.
                            api = WXAPIFactory.createWXAPI(MemberActivity.this, WXEntryActivity.WX_APP_ID, true);
                            api.registerApp(WXEntryActivity.WX_APP_ID);
                            // Without the WeChat client installed no request is sent, only a
                            // toast.
                            if (!api.isWXAppInstalled()) {
                                Toast.makeText(MemberActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                            }else {
                                // Passes the app payment parameters from the pre-order response on
                                // to the SDK request.
                                reqMethodFunc(response.getInfo().getResponseData().getApp_response());
                            }
                        }else {
                            Toast.makeText(MemberActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Copies the server-signed pre-order fields into a PayReq and sends it through the api created
     * in addPreTradingRecord. The outcome does not return here; success is handled in onMsgEvent.
     */
    private void reqMethodFunc(Wxplyentity.InfoBean.ResponseDataBean.AppResponseBean data) {
        PayReq request = new PayReq();
        request.appId = data.getAppid();
        request.partnerId = data.getPartnerid();
        request.prepayId = data.getPrepayid();
        request.nonceStr = data.getNoncestr();
        // The SDK expects the timestamp as a string.
        request.timeStamp = data.getTimestamp()+"";
        // A fixed package value that the WeChat SDK app payment request uses.
        request.packageValue = "Sign=WXPay";
        request.sign = data.getSign();
        // sendReq hands the request to the WeChat client, which then takes over the UI.
        api.sendReq(request);
    }

    /**
     * 接收支付结果事件，成功时刷新会员信息
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onMsgEvent(FirstEvent event){
        // Clearing the sticky event stops it from being delivered again when a subscriber
        // registers later.
        EventBus.getDefault().removeStickyEvent(event);
        // Any message containing "success" counts as a paid membership; other messages are
        // ignored.
        if (event.getMsg().contains("success")){
            showdiogsuccess();
        }
    }

    /**
     * Back is intercepted to show the retention dialog instead of closing; the screen closes only
     * from that dialog's close button or after a successful payment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showdiogback();
                // Returning without calling super keeps the system from finishing the activity on
                // back.
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared success path for both channels: refreshes the user's info through
     * MainActivity.getUserInfo, and only when that reports onOk shows the success toast and
     * finishes the screen.
     */
    public void showdiogsuccess() {
        MainActivity.getUserInfo(getString(R.string.joinType), new MainActivity.OnClickListeners() {
            @Override
            public void onOk() {
                Toast.makeText(MemberActivity.this, "会员开通成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
    /**
     * Builds a retention dialog with its own three-image auto-turning banner and a countdown. The
     * close button dismisses and finishes the screen; a tap elsewhere on the dialog view only
     * dismisses.
     */
    public void showdiogback() {
        View view= LayoutInflater.from(MemberActivity.this).inflate(R.layout.dialog_memberback,null);
        // alertDialog is assigned further down, before show, so by the time this listener can run
        // the field refers to this dialog.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        // A local banner and image list that do not affect the page's top banner or its tabs.
        ConvenientBanner convenientBanner=view.findViewById(R.id.convenientBannerdio);
        List<Integer>  localImages=new ArrayList<>();
        localImages.add(R.drawable.icon_vipback1);
        localImages.add(R.drawable.icon_vipback2);
        localImages.add(R.drawable.icon_vipback3);
        convenientBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localImages)
                .startTurning(7000)
                .setPageIndicator(new int[]{R.drawable.page, R.drawable.page_now})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                    }
                });

        CountdownsView countdownView=view.findViewById(R.id.datetimeid);
        // Uses the same countdown target as the page strip, so both show the value computed by
        // gettimelongs.
        countdownView.setlongtime(gettimelongs());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //获取dialog实例
        alertDialog = new AlertDialog.Builder(MemberActivity.this, R.style.TransparentDialog)
                .setView(view)
                .create();
        // Not cancelable, so neither back nor an outside tap dismisses it; only the two click
        // handlers above do.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Banner page holder: createView makes one ImageView per holder, and UpdateUI then loads the
     * page's drawable id into it.
     */
    public static class LocalImageHolderView implements  com.bigkoo.convenientbanner.holder.Holder<Integer> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            // FIT_CENTER sets the view's scale type; the Glide transform below is what actually
            // shapes the image.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return imageView;
        }
        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            // Crops to the view and rounds the corners with radius 20 before display.
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new CenterCropRoundCornerTransform(20));
            Glide.with(context)
                    .load(data)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /** 减法 */
    public String subtract(String initPice, String amount) {
        // Exact decimal subtraction of two numeric strings, for example "68.00" minus "30" gives
        // "38.00"; a non-numeric string throws NumberFormatException.
        BigDecimal decimal1 = new BigDecimal(initPice);
        BigDecimal decimal2 = new BigDecimal(amount);
        String subtractResult = decimal1.subtract(decimal2).toString();
        return subtractResult;
    }

    /** 除法 */
    public String getdatepice(String initPice, String amount) {
        // Per-day price: price divided by days, kept to 2 decimals and rounded toward zero. For
        // example, "30" over "31" is 0.9677…, which gives "0.96元/天". Zero days throws
        // ArithmeticException.
        BigDecimal decimal1 = new BigDecimal(initPice);
        BigDecimal decimal2 = new BigDecimal(amount);
        String subtractResult = decimal1.divide(decimal2,2,BigDecimal.ROUND_DOWN).toString();
        return subtractResult+"元/天";
    }

    /**
     * Standalone check that prints the date one month from now in "yyyy.MM.dd" form; the app
     * screen never calls it.
     */
    public static void main(String[] args) {
        Calendar calendar = Calendar.getInstance();
        // add rolls the year over when needed, so December plus one month gives January of the
        // next year.
        calendar.add(Calendar.MONTH,+1);
        SimpleDateFormat format =   new SimpleDateFormat("yyyy.MM.dd");
        String date = format.format(calendar.getTimeInMillis());
        System.out.println(date);
    }

}
