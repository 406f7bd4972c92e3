/*
 * Shows the user's account page: the profile header, the membership card and a set of menu
 * entries, most of which open another screen only when a userID is stored, and otherwise open the
 * login screen. onCreateView fills the header from values cached in SharedUtil, so it shows
 * something before any network call. onResume then either fetches the profile through getUserInfo
 * or resets the page to its logged-out look. getUserInfo writes the returned fields back into
 * SharedUtil and redraws the card from the membership due time. A pull-to-refresh or a FirstEvent
 * whose message is "MyFragment" also reruns getUserInfo, and wxLogin starts a WeChat authorization
 * whose loading dialog the next logged-in onResume closes.
 */
package com.dramevio.facecamera.view.main.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.FirstEvent;
import com.dramevio.facecamera.entity.UserInfoentity;
import com.dramevio.facecamera.utils.NetWorkUtils;
import com.dramevio.facecamera.utils.OnMultiClickListener;
import com.dramevio.facecamera.utils.ShareArticle;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.Showbuffer;
import com.dramevio.facecamera.view.main.activity.WelcomeActivity;
import com.dramevio.facecamera.view.sonview.home.MyImageActivity;
import com.dramevio.facecamera.view.sonview.my.ContactmeActivity;
import com.dramevio.facecamera.view.sonview.my.FeedbackActivity;
import com.dramevio.facecamera.view.sonview.my.MemberActivity;
import com.dramevio.facecamera.view.sonview.my.SetcentreActivity;
import com.dramevio.facecamera.view.sonview.my.login.OneKeyLoginActivity;
import com.dramevio.facecamera.weight.CountdownsView;
import com.dramevio.facecamera.wxapi.WXEntryActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 我的界面
 */
public class MyFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every widget below is looked up from it, so all of them
     * stay null until that method has run.
     */
    private View mView;
    private ImageView imagemyheard;
    /**
     * Rebuilt and registered with the app id on each wxLogin call, before any request is sent
     * through it.
     */
    private IWXAPI api;
    /**
     * Loading dialog opened right after the WeChat auth request is sent; onResume closes it only
     * when a userID is stored by then.
     */
    private Showbuffer showbuffer;
    /**
     * Profile and membership-card labels. Both getUserInfo and the logged-out branch of onResume
     * set their text and visibility, so a change to one card state has to be matched in the other
     * places that draw it.
     */
    private TextView mynametext, myphone, mynumber, openviptext, openviptexts, membertext, memberdatenumber;
    /**
     * Countdown that is given MemberActivity.gettimelong() whenever the card shows the offer for
     * non-members.
     */
    private CountdownsView datetimeid;
    /**
     * datetimely wraps the countdown and is hidden for an active member; myphonely wraps the phone
     * row and is shown only after a successful profile fetch.
     */
    private LinearLayout datetimely, myphonely;
    /**
     * Acts as the log-in entry: onResume shows it labelled 立即登录 when logged out, and getUserInfo
     * hides it after a successful fetch.
     */
    private TextView signoutid;
    private Button openmemberbtn;
    /**
     * Second tap target for opening membership, with the same login rule as openmemberbtn.
     */
    private RelativeLayout openmemberbtnly;

    /**
     * Pull-to-refresh container. The profile request stops its spinner in both onCompleted and
     * onError, so the spinner ends whether the call succeeds or fails.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Its visibility doubles as the login test in the avatar tap handlers: visible means logged
     * out.
     */
    private LinearLayout nologin;//未登录布局
    /**
     * Holds the in-flight profile requests so they can be dropped together when the view goes
     * away.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_my, container, false);
        openviptext = mView.findViewById(R.id.openviptext);
        openviptexts = mView.findViewById(R.id.openviptexts);
        memberdatenumber = mView.findViewById(R.id.memberdatenumber);
        membertext = mView.findViewById(R.id.membertext);
        datetimely = mView.findViewById(R.id.datetimely);
        datetimeid = mView.findViewById(R.id.datetimeid);

        openmemberbtn = mView.findViewById(R.id.openmemberbtn);
        // Both membership targets follow one rule: a stored userID opens MemberActivity; otherwise
        // the login screen opens with a toast asking the user to log in first.
        openmemberbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null userID is the logged-out marker checked by every gated entry on this
                // page.
                if (SharedUtil.getString("userID") != null) {
                    //开通会员
                    startActivity(new Intent(getActivity(), MemberActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        openmemberbtnly = mView.findViewById(R.id.openmemberbtnly);
        openmemberbtnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtil.getString("userID") != null) {
                    //开通会员
                    startActivity(new Intent(getActivity(), MemberActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //头像
        imagemyheard = mView.findViewById(R.id.imagemyheard);
        // With nologin visible, the tap opens login. When logged in, it starts WeChat login only
        // if the cached username contains 绑定微信; any other name makes the tap do nothing.
        imagemyheard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nologin.getVisibility() == View.VISIBLE) {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                } else {
                    if (SharedUtil.getString("username") != null) {
                        if (SharedUtil.getString("username").contains("绑定微信")) {
                            wxLogin();
                        }
                    }
                }
            }
        });
        //账号
        mynumber = mView.findViewById(R.id.mynumber);
        // The header starts from cached values so it is filled before the fetch in onResume
        // returns; getUserInfo later overwrites these same keys and labels.
        if (SharedUtil.getString("artifact") != null) {
            mynumber.setText("账号：" + SharedUtil.getString("artifact"));
        }
        //姓名
        mynametext = mView.findViewById(R.id.mynametext);
        // A username containing 绑定微信 is shown as the prompt 获取微信头像 rather than as a name, matching
        // the avatar handlers that call wxLogin in that same case.
        if (SharedUtil.getString("username") != null) {
            if (SharedUtil.getString("username").contains("绑定微信")) {
                mynametext.setText("获取微信头像");
            } else {
                mynametext.setText(SharedUtil.getString("username"));
            }
        }
        //手机号
        myphone = mView.findViewById(R.id.myphone);
        // Holds the decoded phone number that getUserInfo stored earlier, not the encoded form
        // sent by the server.
        if (SharedUtil.getString("phonenumber") != null) {
            myphone.setText("账号" + SharedUtil.getString("phonenumber"));
        }
        // Looked up here, after the avatar listener that reads it is attached; the lookup still
        // finishes before any tap can be delivered.
        nologin = mView.findViewById(R.id.nologin);
        myphonely = mView.findViewById(R.id.myphonely);

        //登入头像
        mView.findViewById(R.id.userheard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nologin.getVisibility() == View.VISIBLE) {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                } else {
                    if (SharedUtil.getString("username") != null) {
                        if (SharedUtil.getString("username").contains("绑定微信")) {
                            wxLogin();
                        }
                    }
                }
            }
        });

        swipeRefreshLayout = mView.findViewById(R.id.srl);//刷新布局

        //设置向下拉动的view样式
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);//圆圈颜色
        //设置view向下拉动的长度
        swipeRefreshLayout.setProgressViewOffset(false, 50, 150);
        //设置向下拉动的view上面的小图标
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.themeColor));//小图标颜色
        // A pull reruns getUserInfo. The spinner keeps showing until that request's onCompleted or
        // onError turns it off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新逻辑
                getUserInfo();
            }
        });

        //制作
        mView.findViewById(R.id.imagemake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登入注册
                if (SharedUtil.getString("userID") != null) {
                    // The three creation entries all open MyImageActivity and differ only in the
                    // type extra (imgmax, img or imgacg) and the text extra used as the title.
                    Intent itt = new Intent(getActivity(), MyImageActivity.class);
                    itt.putExtra("type", "imgmax");
                    itt.putExtra("text", "AI修图");
                    startActivity(itt);
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mView.findViewById(R.id.addimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登入
                if (SharedUtil.getString("userID") != null) {
                    Intent it = new Intent(getActivity(), MyImageActivity.class);
                    it.putExtra("type", "img");
                    it.putExtra("text", "AI生图");
                    startActivity(it);
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //二次元插图
        mView.findViewById(R.id.towdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登入
                if (SharedUtil.getString("userID") != null) {
                    Intent it = new Intent(getActivity(), MyImageActivity.class);
                    it.putExtra("type", "imgacg");
                    it.putExtra("text", "AI拍照");
                    startActivity(it);
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 意见反馈
        mView.findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登入
                if (SharedUtil.getString("userID") != null) {
                    startActivity(new Intent(getActivity(), FeedbackActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 推荐给朋友
        mView.findViewById(R.id.rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登入
                if (SharedUtil.getString("userID") != null) {
                    new ShareArticle().showDialog(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 联系我们
        mView.findViewById(R.id.rl4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登入
                if (SharedUtil.getString("userID") != null) {
                    // The contact page also needs a network connection, which is checked before it
                    // starts; without one, only a toast asking to check the network appears.
                    if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                        startActivity(new Intent(getActivity(), ContactmeActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 设置中心
        mView.findViewById(R.id.rl5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登入
                if (SharedUtil.getString("userID") != null) {
                    startActivity(new Intent(getActivity(), SetcentreActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 版本更新
        mView.findViewById(R.id.rl6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No version check runs; the tap only shows a fixed already-latest toast.
                Toast.makeText(getActivity(), "已经是最新版本", Toast.LENGTH_SHORT).show();
            }
        });
        // 退出登录
        signoutid = mView.findViewById(R.id.signoutid);

        // Acts only when logged out, by opening login. When logged in the tap does nothing here,
        // and getUserInfo hides this view after a successful fetch.
        signoutid.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                }
            }
        });

        //版本名称
        TextView versionname = mView.findViewById(R.id.versionnametext);
        // Prefixes the version name with a short code chosen by the store name saved under
        // appStore. For example, OSS with versionName 1.2 shows oss1.2. A store name not listed
        // here leaves the laid-out text unchanged.
        switch (SharedUtil.getString("appStore")) {
            case "华为":
                versionname.setText("h" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
            case "百度":
                versionname.setText("b" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
            case "应用宝":
                versionname.setText("y" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
            case "三星":
                versionname.setText("s" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
            case "vivo":
                versionname.setText("v" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
            case "小米":
                versionname.setText("x" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
            case "MKT-BAIDU":
                versionname.setText("M" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
            case "oppo":
                versionname.setText("o" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
            case "豌豆荚":
                versionname.setText("w" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
            case "魅族":
                versionname.setText("m" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
            case "OSS":
                versionname.setText("oss" + WelcomeActivity.getPackageInfo(getActivity()).versionName);
                break;
        }
        return mView;
    }

    /**
     * Builds the WeChat API object with signature checking on and registers the app id. If WeChat
     * is installed, it sends an authorization request and then opens the loading dialog. The SDK
     * delivers the result to the app's WXEntryActivity, not to this fragment; this page picks up
     * the outcome when onResume runs again with a userID stored.
     */
    public void wxLogin() {
        api = WXAPIFactory.createWXAPI(getActivity(), WXEntryActivity.WX_APP_ID, true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
        // Without WeChat installed, no request is sent and no dialog opens; only a toast appears.
        if (api != null && api.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for access to the user's profile rather than a bare login. The
            // state string is returned with the response so the reply can be matched to this
            // request.
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            api.sendReq(req);
            showbuffer = new Showbuffer().showdialog(getActivity());//加载控件
        } else {
            Toast.makeText(getActivity(), "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs on every return to this page, including the return from WeChat or login screens, so the
     * header always reflects the current login state.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Logged in: close any leftover WeChat dialog, fetch the profile and hide the login entry.
        // Logged out: reset the avatar, header and card to the guest state below.
        if (SharedUtil.getString("userID") != null) {
            if (showbuffer != null) {//关闭加载
                showbuffer.closedialog();
            }
            getUserInfo();

            signoutid.setVisibility(View.GONE);

        } else {

            Glide.with(getActivity()).load(R.drawable.icon_headimg).into(imagemyheard);

            myphonely.setVisibility(View.GONE);

            nologin.setVisibility(View.VISIBLE);
            signoutid.setVisibility(View.VISIBLE);
            signoutid.setText("立即登录");

            // This guest card uses the same texts, colours and visibilities as the no-membership
            // state drawn in getUserInfo, so both paths look identical.
            openviptext.setText("开通");
            openviptext.setVisibility(View.VISIBLE);
            openviptexts.setVisibility(View.VISIBLE);
            membertext.setText("尊贵VIP");
            membertext.setTextColor(Color.parseColor("#FFFFFF"));
            memberdatenumber.setVisibility(View.VISIBLE);
            memberdatenumber.setText("低至¥0.001/天");
            openmemberbtn.setVisibility(View.VISIBLE);
            openmemberbtn.setText("立即开通");


            datetimely.setVisibility(View.VISIBLE);
            // The guest card always restarts the countdown from MemberActivity.gettimelong().
            datetimeid.setlongtime(MemberActivity.gettimelong());


        }
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters what onResume registered, so FirstEvent is received only while the page is
     * resumed, and each register is matched before the next resume registers again.
     */
    @Override
    public void onPause() {
        super.onPause();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so getUserInfo can touch views directly. Only a message
     * exactly equal to "MyFragment" triggers a refresh; any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onEventMainThread(FirstEvent event) {
        if (event.getMsg().equals("MyFragment")) {
            getUserInfo();
        }
    }

    /**
     * Requests the profile for the stored userID and the joinType string resource. On code 1 it
     * caches the returned fields and redraws the header and membership card; on code -2 it clears
     * the login keys and opens the login screen.
     */
    public void getUserInfo() {
        Log.d("print", getClass().getSimpleName() + ">>>>---userID---------->" + SharedUtil.getString("userID"));
        // The call runs on the io scheduler while its callbacks run on the main thread, and the
        // subscription is kept in subscriptions so onDestroyView can drop it.
        subscriptions.add(ApiRetrofit.getInstance().getApiService().getUserInfo(SharedUtil.getString("userID"), getString(R.string.joinType)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfoentity>() {
            @Override
            public void onCompleted() {
                // Stops the pull-to-refresh spinner whether the refresh came from a pull or from
                // onResume.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                // A failed request only stops the spinner; the page keeps whatever it showed
                // before.
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onNext(UserInfoentity userInfoentity) {
                System.out.println(userInfoentity.toString());
                Log.d("printw", getClass().getSimpleName() + ">>>>---个人信息---我的页面--查询余额----->" + userInfoentity.toString());
                // Only code 1 and code -2 are handled; any other code leaves the page and the
                // cache as they were.
                if (userInfoentity.getCode() == 1) {
                    myphonely.setVisibility(View.VISIBLE);
                    nologin.setVisibility(View.GONE);
                    signoutid.setText("退出登录");
                    signoutid.setVisibility(View.GONE);

                    //昵称
                    if (!TextUtils.isEmpty(userInfoentity.getInfo().getNickname())) {
                        SharedUtil.putString("username", userInfoentity.getInfo().getNickname());
                        mynametext.setText(userInfoentity.getInfo().getNickname());
                    }
                    //头像地址
                    if (!TextUtils.isEmpty(userInfoentity.getInfo().getHeadTmg())) {
                        SharedUtil.putString("headimgurl", userInfoentity.getInfo().getHeadTmg());

                        // An avatar URL containing icon_groupsendheard is cached but not loaded,
                        // so the image already shown stays in place.
                        if (!userInfoentity.getInfo().getHeadTmg().contains("icon_groupsendheard")) {
                            Glide.with(getActivity()).load(userInfoentity.getInfo().getHeadTmg()).into(imagemyheard);
                        }

                    }
                    //测试号
                    if (!TextUtils.isEmpty(userInfoentity.getInfo().getTesting())) {
                        if (userInfoentity.getInfo().getTesting().contains("1")) {
                            SharedUtil.putBoolean("test", true);//测试号
                        } else {
                            SharedUtil.putBoolean("test", false);
                        }
                    } else {
                        SharedUtil.putBoolean("test", false);
                    }
                    //账号信息
                    if (!TextUtils.isEmpty(userInfoentity.getInfo().getAccount())) {
                        SharedUtil.putString("artifact", userInfoentity.getInfo().getAccount());
                        mynumber.setText("账号：" + userInfoentity.getInfo().getAccount());
                    }
                    //手机号
                    if (!TextUtils.isEmpty(userInfoentity.getInfo().getPhone())) {
                        // The phone arrives Base64-encoded and is decoded before it is cached and
                        // shown. For example, "MTIz" becomes "123".
                        byte[] ss = userInfoentity.getInfo().getPhone().getBytes();//将字符串转成字节数组
                        String string = new String(Base64.decode(ss, Base64.DEFAULT));
                        SharedUtil.putString("phonenumber", string);
                        myphone.setText("账号：" + string);
                        Log.d("print", getClass().getSimpleName() + ">>>>-----电话-------->" + string);

                    }
                    //id信息
                    if (!TextUtils.isEmpty(userInfoentity.getInfo().getId())) {
                        // Stored under userIDS, a key separate from userID, the login marker that
                        // is left unchanged here.
                        SharedUtil.putString("userIDS", userInfoentity.getInfo().getId());
                    }
                    //会员等级类型
                    SharedUtil.putInt("memberstate", userInfoentity.getInfo().getVtype());
                    if (!TextUtils.isEmpty(userInfoentity.getInfo().getDueTime())) {
                        SharedUtil.putString("membershipduetime", userInfoentity.getInfo().getDueTime());
                        try {
                            // ismember is true only when the due time lies in the future. A parse
                            // failure leaves the previous ismember value in place.
                            long time_current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SharedUtil.getString("membershipduetime")).getTime();
                            long dValue = time_current - new Date().getTime();
                            if (dValue > 0) {
                                SharedUtil.putBoolean("ismember", true);
                            }else {
                                SharedUtil.putBoolean("ismember", false);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    //查询会员到期时间
                    if (!TextUtils.isEmpty(userInfoentity.getInfo().getDueTime())) {
                        SharedUtil.putString("membershipduetime", userInfoentity.getInfo().getDueTime());
                        try {
                            // Recomputes the time left from the same due time, this time to choose
                            // how the membership card is drawn.
                            long time_current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SharedUtil.getString("membershipduetime")).getTime();
                            long dValue = time_current - new Date().getTime();
                            if (dValue > 0) {
                                //剩余天数
                                int day = (int) (dValue / 1000 / 60 / 60 / 24);
                                SimpleDateFormat sim_dataViewend = new SimpleDateFormat("yyyy-MM-dd");
                                // Reformats the due time so the card shows only its year-month-day
                                // part.
                                String endDate = sim_dataViewend.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SharedUtil.getString("membershipduetime")));

                                openviptext.setText("开通");
                                openviptext.setVisibility(View.GONE);
                                openviptexts.setVisibility(View.INVISIBLE);
                                membertext.setText("尊贵的VIP会员");
                                membertext.setTextColor(Color.parseColor("#EFBFA2"));

                                memberdatenumber.setVisibility(View.VISIBLE);
                                memberdatenumber.setText("到期时间：" + endDate);
                                openmemberbtn.setVisibility(View.VISIBLE);
                                openmemberbtn.setText("立即续费");


                                datetimely.setVisibility(View.GONE);

                                // More than 712 whole days left switches the card to the
                                // permanent-member look: the date, the price text and the renew
                                // button are hidden, and openviptexts is shown.
                                if (day > 712) {
                                    membertext.setText("尊贵的永久会员");
                                    memberdatenumber.setVisibility(View.GONE);
                                    openviptext.setVisibility(View.GONE);
                                    openmemberbtn.setVisibility(View.GONE);
                                    openviptexts.setVisibility(View.VISIBLE);

                                }

                            } else {
                                // Expired membership: both branches draw the guest offer with the
                                // countdown. The button reads 立即开通 when memberstate is 0 and 立即续费
                                // for any other stored vtype.
                                if (SharedUtil.getInt("memberstate") == 0) {
                                    openviptext.setText("开通");
                                    openviptext.setVisibility(View.VISIBLE);
                                    openviptexts.setVisibility(View.VISIBLE);
                                    membertext.setText("尊贵VIP");
                                    membertext.setTextColor(Color.parseColor("#FFFFFF"));

                                    memberdatenumber.setVisibility(View.VISIBLE);
                                    memberdatenumber.setText("低至¥0.001/天");
                                    openmemberbtn.setVisibility(View.VISIBLE);
                                    openmemberbtn.setText("立即开通");


                                    datetimely.setVisibility(View.VISIBLE);
                                    datetimeid.setlongtime(MemberActivity.gettimelong());

                                } else {

                                    openviptext.setText("开通");
                                    openviptext.setVisibility(View.VISIBLE);
                                    openviptexts.setVisibility(View.VISIBLE);
                                    membertext.setText("尊贵VIP");
                                    membertext.setTextColor(Color.parseColor("#FFFFFF"));

                                    memberdatenumber.setVisibility(View.VISIBLE);
                                    memberdatenumber.setText("低至¥0.001/天");
                                    openmemberbtn.setVisibility(View.VISIBLE);
                                    openmemberbtn.setText("立即续费");


                                    datetimely.setVisibility(View.VISIBLE);
                                    datetimeid.setlongtime(MemberActivity.gettimelong());


                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // With no due time at all, the card falls back to the same offer shown to
                        // a guest.
                        openviptext.setText("开通");
                        openviptext.setVisibility(View.VISIBLE);
                        openviptexts.setVisibility(View.VISIBLE);
                        membertext.setText("尊贵VIP");
                        membertext.setTextColor(Color.parseColor("#FFFFFF"));

                        memberdatenumber.setVisibility(View.VISIBLE);
                        memberdatenumber.setText("低至¥0.001/天");
                        openmemberbtn.setVisibility(View.VISIBLE);
                        openmemberbtn.setText("立即开通");


                        datetimely.setVisibility(View.VISIBLE);
                        datetimeid.setlongtime(MemberActivity.gettimelong());

                    }


                } else if (userInfoentity.getCode() == -2) {
                    // Clears the four keys read by this page for login and the header, then opens
                    // the login screen. With userID now null, the next onResume draws the guest
                    // state. Other cached keys, such as artifact, are left as they are.
                    SharedUtil.putString("userID", null);
                    SharedUtil.putString("headimgurl", null);
                    SharedUtil.putString("username", null);
                    SharedUtil.putString("phonenumber", null);
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                }

            }

        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // User info still on its way is dropped with the views it would fill.
        subscriptions.clear();
    }

}
