/*
 * Drives the methods Unity calls on MainActivity and reads back the last message sent through
 * UnityPlayer. Each test clears the static message list and the SDK's submitted list, then creates
 * a fresh activity. last() idles the main looper first, because replies are posted through a
 * handler. Login, pay, user parameters, quit and handler messages are each checked by the exact
 * message or events they leave.
 */
package com.daldara.wl.dangle.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sjjh.juhesdk.JuHeSdk;
import com.sjjh.utils.JuHeConstants;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs Unity calls on MainActivity, each ending in the message Unity receives. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // Both lists are static, so they are cleared before every test to keep earlier tests'
        // entries out.
        UnityPlayer.messages.clear();
        JuHeSdk.getInstance().submitted.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idles the main looper so handler-posted replies are delivered first, and returns "" when no
     * message was sent.
     */
    private String last() {
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.messages.isEmpty() ? "" : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void initSendsTheDeviceId() {
        activity.Init("TRUE");
        String sent = last();
        assertTrue(sent, sent.startsWith("PlatformSDK.SetDeviceID("));
        // The id sent is the one DeviceID gives, and the length check below makes sure it is not
        // empty.
        assertEquals("PlatformSDK.SetDeviceID(" + DeviceID.getDeviceId(activity) + ")", sent);
        assertTrue(sent.length() > "PlatformSDK.SetDeviceID()".length());
    }

    @Test
    public void loginSendsSixFieldsAndLogoutFollows() {
        activity.Login();
        String sent = last();
        assertTrue(sent, sent.startsWith("PlatformSDK.HandlerSJSuccseeLogin("));
        // Strips "Name(" and the closing ")" and splits on commas; the reply has six fields, and
        // the third is the channel name.
        String[] fields = sent.substring(sent.indexOf('(') + 1, sent.length() - 1).split(",");
        assertEquals(6, fields.length);
        assertEquals("mjsg_android", fields[2]);
        activity.Logout();
        assertEquals("PlatformSDK.HandlerSuccessLogOut()", last());
    }

    @Test
    public void payReportsOnlyAPaidOrder() {
        activity.Login();
        // A comma-separated order whose third field, order9, is the id that the pay reply carries.
        String order = "gem,p1,order9,60 gems,6,1,r1,hero,10,s1,server one";
        activity.Pay(order, "ext", "6");
        // While unpaid, no pay reply is sent and the last message is still the login one.
        assertTrue(last().startsWith("PlatformSDK.HandlerSJSuccseeLogin"));
        JuHeSdk.getInstance().setPaidForTest(true);
        activity.Pay(order, "ext", "6");
        assertEquals("PlatformSDK.HandlerSuccessPay(order9)", last());
    }

    @Test
    public void userParamsTypesSubmitTheirEvents() {
        // The last field selects the event. Type 2 submits create-role and then level-up, type 3
        // submits level-up, and type 1 submits role-login. That makes four submissions for three
        // calls, and each one is the constant, a colon, and the first six fields.
        activity.SetUserParams("1480747870,r1,10,hero,s1,server one,2");
        activity.SetUserParams("1480747870,r1,11,hero,s1,server one,3");
        activity.SetUserParams("1480747870,r1,11,hero,s1,server one,1");
        shadowOf(Looper.getMainLooper()).idle();
        String data = ":1480747870,r1,10,hero,s1,server one";
        assertEquals(JuHeConstants.JUHE_DATA_CREATE_ROLE + data, JuHeSdk.getInstance().submitted.get(0));
        assertEquals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP + data, JuHeSdk.getInstance().submitted.get(1));
        assertEquals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP + ":1480747870,r1,11,hero,s1,server one",
                JuHeSdk.getInstance().submitted.get(2));
        assertEquals(JuHeConstants.JUHE_DATA_ROLE_LOGIN + ":1480747870,r1,11,hero,s1,server one",
                JuHeSdk.getInstance().submitted.get(3));
        assertEquals(4, JuHeSdk.getInstance().submitted.size());
    }

    @Test
    public void quitShowsTheQuitWindowAndUnknownCodesGoToThePanel() {
        activity.Quit();
        assertEquals("PlatformSDK.QuitShowWindow()", last());
        // A handler message for MsgConfig.ShowActiveMsg ends in the Panel Channel.HandlePay()
        // message.
        activity.mHandler.sendEmptyMessage(MsgConfig.ShowActiveMsg);
        assertEquals("Panel Channel.HandlePay()", last());
    }
}
