package pay.winner.cn.paylibrary;

import pay.winner.cn.paylibrary.ui.BasePayActivity;

/**
 * The pay screen PaySDK's pay calls start: the token check, login, pay-mode and UnionPay flow of
 * BasePayActivity on a transparent window.
 */
public class PayActivity extends BasePayActivity {
}
