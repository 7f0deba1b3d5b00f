package com.calberia.juxian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.fragment.CircleFragment;
import com.calberia.juxian.fragment.LiveManagerFragment;
import com.calberia.juxian.fragment.ManagerLiveFragment;
import com.calberia.juxian.fragment.PersonnalCenterFragment;
import com.calberia.juxian.fragment.PicTextFragment;
import com.calberia.juxian.fragment.VideoFragment;
import com.calberia.juxian.fragment.WorkGroupFragment;
import com.calberia.juxian.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the app's job tests share: the server stand-in, logging in through LoginActivity, waiting for xUtils. */
public class TestSupport {

    /** Idles the main looper until the xUtils callback has done its work. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The next activity the app started, or null. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A fresh server state, then a login on the login screen; the started HomeActivity intent is consumed. */
    public static void logIn(String phone, String password) throws Exception {
        StubServer.start().reset();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_tv).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        next();
    }

    /**
     * A new home screen, its tabs' shared fragments new as in a fresh process: a home screen that
     * another test left open would still hold them.
     */
    public static ActivityController<HomeActivity> home() throws Exception {
        Class<?>[] tabs = {CircleFragment.class, WorkGroupFragment.class, LiveManagerFragment.class,
                PersonnalCenterFragment.class, ManagerLiveFragment.class, VideoFragment.class, PicTextFragment.class};
        for (Class<?> tab : tabs) {
            for (Field f : tab.getDeclaredFields()) {
                if (f.getType() == tab && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** WeChat's answer to a sign-in request, with its code, handed to WXEntryActivity as WeChat sends it. */
    public static void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent answer = next().putExtra("wx_token_key", "com.tencent.mm.openapi.token");//WeChat marks its answers
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }
}
