/*
 * Runs card sales through ElementPaymentGateway and UniPayIIIPaymentGateway with the Express SDK
 * told how to answer each sale, then checks the alerts and results the gateways post to the
 * caller's Handler. The answers are set through static calls, so setUp and tearDown reset the sale
 * answer to Decline, and tearDown also stops declining reversals; this keeps one test's setting
 * out of the next. Cards come from a swipe on the Element reader, so the gateways get the same
 * PaymentCardDetails a caller would pass. Timing is driven by the main looper: idle runs pending
 * posts, and idleFor advances the clock so reversal timers can fire.
 */
package com.talrero.parafaithhlibrary.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.elementps.TransForm.Mobile.SDK.Express.Express;
import com.talrero.parafaithhlibrary.R;
import com.talrero.parafaithhlibrary.payment.cardreader.ElementCreditCardReader;
import com.talrero.parafaithhlibrary.payment.gateway.ElementPaymentGateway;
import com.talrero.parafaithhlibrary.payment.gateway.PaymentGateway;
import com.talrero.parafaithhlibrary.payment.gateway.UniPayIIIPaymentGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Card sales through the Element Express gateways (stand-in SDK declines unless told otherwise). */
@RunWith(RobolectricTestRunner.class)
public class ExpressGatewayTest {

    private Context context;
    private HandlerMessages messages;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        messages = new HandlerMessages();
        Express.answerSalesWith(Express.SaleAnswer.Decline);
    }

    @After
    public void tearDown() {
        Express.answerSalesWith(Express.SaleAnswer.Decline);
        Express.declineReversals(false);
    }

    private String text(int id) {
        return context.getString(id);
    }

    // A card swiped on the Element reader, as the caller would get it
    private PaymentParams swipedCard(String invoiceNumber, String amount) {
        // A separate handler keeps the reader's messages out of the gateway's message list.
        HandlerMessages readerMessages = new HandlerMessages();
        PaymentCardDetails card = readerMessages.swipe(new ElementCreditCardReader(context, readerMessages),
                "%B4111111111111111^DOE/JOHN^2712101000000000?");
        return new PaymentParams(invoiceNumber, amount, "clerk7", "1.0.3", "POS-1", card);
    }

    private void idleFor(int seconds) {
        // Advancing the looper clock runs delayed posts whose time has come, which is how the
        // reversal timer is reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private ElementPaymentGateway elementGateway() {
        return new ElementPaymentGateway(context, messages, "acct", "token", "acceptor", "app", "T1", "https://certtransaction.example/express");
    }

    private UniPayIIIPaymentGateway uniPayGateway() {
        return new UniPayIIIPaymentGateway(context, messages, "acct", "token", "acceptor", "app", "T1", "https://transaction.example/express");
    }

    // The Element or the UniPay III gateway, reporting to a new message list
    private PaymentGateway newGateway(boolean element) {
        // The list is replaced each time, so fixed indexes in the assertions count from zero for
        // each gateway.
        messages = new HandlerMessages();
        return element ? elementGateway() : uniPayGateway();
    }

    @Test
    public void elementSaleIsDeclinedByDefaultAndApprovedWhenSet() throws Exception {
        PaymentParams params = swipedCard("INV100", "12.5");
        ElementPaymentGateway gateway = elementGateway();

        gateway.doTransaction(params);
        // A declined sale posts two alerts: the save notice, then the decline carrying the
        // gateway's text as its message.
        messages.idle();
        assertEquals(Arrays.asList(text(R.string.transactionSaveCaption), text(R.string.transactionDeclinedByGatewayCaption)),
                messages.alertTitles());
        assertEquals("Declined", messages.bundle(1).getString("message"));

        Express.answerSalesWith(Express.SaleAnswer.Approve);
        gateway.doTransaction(params);
        messages.idle();
        // Indexes 0 and 1 are the first sale's alerts and index 2 is this sale's save notice, so
        // the result lands at index 3.
        assertEquals(PaymentGateway.PAYMENT_TRANSACTION_SUCCESSFUL, (int) messages.what.get(3));
        PaymentDetails details = (PaymentDetails) messages.bundle(3).getSerializable("PaymentDetails");
        assertEquals("Approved", details.getTransactionStatus());
        assertEquals("Sale", details.getTransactionType());
        assertEquals("Credit", details.getPaymentType());
        assertEquals("INV100", details.getReferenceNumber());
        // The amount "12.5" comes back formatted with two decimals as both the transaction and the
        // authorised amount.
        assertEquals("12.50", details.getTrxAmount());
        assertEquals("12.50", details.getAuthAmount());
        assertEquals("Visa", details.getCardType());
        Calendar noon = Calendar.getInstance();
        // The timestamp reads as yyyyMMddHHmmss, so "20300601120500" gives hour 12.
        noon.setTime(ElementPaymentGateway.convertToDate("20300601120500"));
        assertEquals(12, noon.get(Calendar.HOUR_OF_DAY));

        // the answer stopped the reversal timer
        idleFor(70);
        // Seventy seconds passes the point at which the no-reply case below sees its reversal, yet
        // no fifth message arrives.
        assertEquals(4, messages.what.size());
    }

    @Test
    public void communicationErrorOrLostReplyIsReversed() {
        PaymentParams params = swipedCard("INV200", "20");
        ElementPaymentGateway gateway = elementGateway();

        // A communication error starts a reversal at once. The alerts are the save notice, then
        // the comm-error alert whose message says a reversal is in progress, then the reversal
        // success.
        Express.answerSalesWith(Express.SaleAnswer.CommunicationError);
        gateway.doTransaction(params);
        messages.idle();
        assertEquals(Arrays.asList(text(R.string.transactionSaveCaption), text(R.string.paymentGatewayCommErrorCaption),
                text(R.string.reversalSuccessCaption)), messages.alertTitles());
        assertEquals(text(R.string.reversalInProgressMsg), messages.bundle(1).getString("message"));

        Express.answerSalesWith(Express.SaleAnswer.NoReply);
        gateway.doTransaction(params);
        // With no reply, nothing more arrives within 60 seconds: the 3 messages from the first
        // sale plus this sale's save notice make 4. By 66 seconds the reversal timer has fired and
        // the same three alerts follow.
        idleFor(60);
        assertEquals(4, messages.what.size());
        idleFor(6);
        assertEquals(Arrays.asList(text(R.string.transactionSaveCaption), text(R.string.paymentGatewayCommErrorCaption),
                text(R.string.reversalSuccessCaption)), messages.alertTitles().subList(3, 6));
    }

    @Test
    public void uniPaySaleIsDeclinedByDefaultAndApprovedWithItsBundle() {
        PaymentParams params = swipedCard("INV300", "7.5");
        UniPayIIIPaymentGateway gateway = uniPayGateway();

        gateway.doTransaction(params);
        messages.idle();
        assertEquals(Arrays.asList(text(R.string.transactionSaveCaption), text(R.string.transactionDeclinedByGatewayCaption)),
                messages.alertTitles());

        Express.answerSalesWith(Express.SaleAnswer.Approve);
        gateway.doTransaction(params);
        messages.idle();
        assertEquals(PaymentGateway.PAYMENT_TRANSACTION_SUCCESSFUL, (int) messages.what.get(3));
        Bundle approval = messages.bundle(3);
        assertEquals("INV300", approval.getString("refNumber"));
        assertEquals("Approved", approval.getString("transactionStatus"));
        assertEquals("Visa", approval.getString("creditCardType"));
        // The UniPay gateway posts plain Bundle keys rather than a PaymentDetails. Its approval
        // number is 6 characters long and its invoice number is not empty.
        assertEquals(6, approval.getString("approvalNumber").length());
        assertEquals(false, approval.getString("invoiceNumber").isEmpty());
    }

    @Test
    public void aDeclinedReversalIsSentAtMostThreeTimesForEachSaleThenTheFailureNamesTheReference() {
        PaymentParams params = swipedCard("INV400", "9.99");
        // Every sale here needs a reversal, and declineReversals decides whether the reversal is
        // refused.
        Express.answerSalesWith(Express.SaleAnswer.NeedsReversal);
        String inProgress = text(R.string.paymentGatewayCommErrorCaption);

        // The same sequence runs for both gateways, each reporting to a fresh message list.
        for (boolean element : new boolean[]{true, false}) {
            PaymentGateway gateway = newGateway(element);
            // With reversals declined, the first sale shows the in-progress alert three times,
            // then the failure alert naming reference INV400 at index 4. Once declines are lifted,
            // the second sale is reversed on its first attempt, so the attempt count starts again
            // for each sale.
            Express.declineReversals(true);
            gateway.doTransaction(params);
            messages.idle();
            Express.declineReversals(false);
            gateway.doTransaction(params);
            messages.idle();
            assertEquals(Arrays.asList(text(R.string.transactionSaveCaption), inProgress, inProgress, inProgress,
                    text(R.string.paymentGatewayReversalFailedCaption),
                    text(R.string.transactionSaveCaption), inProgress, text(R.string.reversalSuccessCaption)), messages.alertTitles());
            assertEquals("Reversal of reference INV400 failed. Please reverse it manually.", messages.bundle(4).getString("message"));
        }
    }

    @Test
    public void aNewSaleCancelsTheReversalTimerOfAnUnansweredOne() {
        PaymentParams params = swipedCard("INV500", "5");
        for (boolean element : new boolean[]{true, false}) {
            PaymentGateway gateway = newGateway(element);
            Express.answerSalesWith(Express.SaleAnswer.NoReply);
            // This sale's timer would fire between 60 and 66 seconds. Starting a second sale at 30
            // seconds and then waiting 70 more passes that point.
            gateway.doTransaction(params);
            idleFor(30);
            Express.answerSalesWith(Express.SaleAnswer.Approve);
            gateway.doTransaction(params);
            idleFor(70);
            // Only the two save notices and one success arrive, so starting the approved sale
            // cancelled the unanswered sale's pending reversal.
            assertEquals(Arrays.asList(PaymentGateway.SHOW_ALERT, PaymentGateway.SHOW_ALERT, PaymentGateway.PAYMENT_TRANSACTION_SUCCESSFUL), messages.what);
        }
    }
}
