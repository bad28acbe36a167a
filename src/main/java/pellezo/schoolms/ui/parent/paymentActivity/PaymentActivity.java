/*
 * Shows one student's recorded payments and scheduled installments, plus the amount still owed.
 * onCreate gets the student from either a serialized student extra or notification params, picks a
 * teacher or parent login credential, sets the title, and starts one account request if the device
 * is online. The service manager then calls onServiceSuccess with this activity as the callback.
 * The first returned account fills two list views through PaymentAdapter, each sized to fit all
 * its rows inside the scroll view. The shown balance is the installments total minus the payments
 * total, in the first installment's currency.
 */
package pellezo.schoolms.ui.parent.paymentActivity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.payment.MSAccount;
import pellezo.schoolms.model.payment.MSPayment;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.List;

import retrofit.client.Response;

public class PaymentActivity extends BaseActivity{

    MSNotifParams notifParams;
    private String studentId;
    private String studentName;
    private MSStudent student;
    boolean fromAdmin;
    private String loginCredential;

    private MSService serviceAccount;
    List<MSPayment> payments;
    List<MSPayment> installments;

    /**
     * Running totals in whole currency units, added to in onServiceSuccess.
     */
    int paid = 0;
    int toPay = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        // The scroll view takes focus ahead of its children, so the embedded lists do not get
        // initial focus.
        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);


        student =  (MSStudent)getIntent().getSerializableExtra("STUDENT");
        notifParams = (MSNotifParams) getIntent().getSerializableExtra("notifParams");
        fromAdmin = getIntent().getBooleanExtra("fromAdmin",false);


        // A student extra takes precedence; otherwise the id and name come from the notification
        // params extra.
        if (student!=null){
            this.studentId = student.getId_student();
            this.studentName = student.getFirst_name();
        }else {
            this.studentId = notifParams.getId_student();
            this.studentName= notifParams.getStudent_name();
        }


        // The flag defaults to false when the extra is absent, which selects the parent
        // credential.
        if (fromAdmin){
            loginCredential = getTeacherLoginCredential();
        }else {
            loginCredential = getParentLoginCredential();
        }

        TextView textTitle = (TextView)findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.homeText4)+"\n("+studentName+")");

        TextView textBack = (TextView)findViewById(R.id.back);
        textBack.setText(R.string.headerText1);

        // When offline no request is sent, so the lists and the balance are never filled.
        if (isInternetAvailable(context)) {
            runService();
        }

    }


    /**
     * The service is kept in a field so onServiceSuccess can recognise its response by reference;
     * "id" carries the login credential and "id_student" the student.
     */
    private void runService(){
        MSServiceManager manager = MSServiceManager.getInstance();
        serviceAccount= new MSService(0);
        serviceAccount.addParam("id",loginCredential);
        serviceAccount.addParam("id_student",studentId);

        manager.runGetStudentAccountService(serviceAccount,this);
    }


    @Override
    public void onServiceSuccess(MSService service, List<MSObject> result, Response r){
        finishLoading();
        // Responses are matched by object identity, so only the request built in runService is
        // handled here.
        if (service==serviceAccount){

            // The cast goes through Object because a List of MSObject cannot be cast straight to a
            // List of MSAccount; the check is unchecked.
            List<MSAccount> results = (List<MSAccount>) (Object) result;
            if (results==null || results.size()==0 ){
                //no payment and no installments
            }else {
                // Only the first account in the result is used.
                MSAccount account = results.get(0);
                payments= account.getPayments();
                installments= account.getInstallments();
                String currency="";
                // Currency is read before any padding, so with no installments it stays an empty
                // string.
                if (installments.size()>0){
                   currency = installments.get(0).getCurrency();
                }
                // Padding an empty list with a placeholder gives each list at least one row to
                // draw, and the placeholder's amount also counts toward the totals below.
                if (installments.size()==0){
                   MSPayment dummy = MSPayment.dummyPayment();
                   installments.add(dummy);
                }if (payments.size()==0){
                    MSPayment dummy = MSPayment.dummyPayment();
                    payments.add(dummy);
                }

                ListView paymentListview = (ListView) findViewById(R.id.payment_list);
                float scale = getResources().getDisplayMetrics().density;
                // Height is 80dp per row converted to pixels; for example, 3 payments at density
                // 2.0 give 3*80*2.0 = 480 px. This lets the whole list show inside the scroll
                // view.
                int dpHeightInPx = (int) (payments.size()*80 * scale);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpHeightInPx);
                paymentListview.setLayoutParams(params);
                PaymentAdapter paymentAdapter = new PaymentAdapter(this,payments);
                paymentListview.setAdapter(paymentAdapter);

                //installment
                ListView installmentListview = (ListView) findViewById(R.id.installment_list);
                int dpHeightPx= (int) (installments.size()*80 * scale);
                LinearLayout.LayoutParams installmentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpHeightPx);
                installmentListview.setLayoutParams(installmentParams);
                PaymentAdapter installmentAdapter = new PaymentAdapter(this,installments);
                installmentListview.setAdapter(installmentAdapter);


                // Amounts are strings parsed as integers, so a non-integer amount throws
                // NumberFormatException; for example, installments 500 and 500 with one payment of
                // 300 leave 700.
                for (MSPayment payment : payments){
                    paid += Integer.parseInt(payment.getAmount());
                }
                for (MSPayment installment : installments){
                    toPay += Integer.parseInt(installment.getAmount());
                }
                String remaining = Integer.toString(toPay-paid);

                TextView remainingAmount = (TextView)findViewById(R.id.remaining_amount);
                // The background must be a GradientDrawable; it gets a 3px dark green border, 10px
                // corners and a light gray fill.
                GradientDrawable drawable = (GradientDrawable)remainingAmount.getBackground();
                drawable.setStroke(3, ContextCompat.getColor(this,R.color.darkGreen));
                drawable.setCornerRadius(10);
                drawable.setColor(ContextCompat.getColor(this,R.color.lightGray));
                remainingAmount.setText(remaining+" "+currency);

            }

        // Applies the regular font to every text under the payment layout, but only for the
        // account response.
        setAllTextsStyle((LinearLayout)findViewById(R.id.payment_layout),"fonts/Montserrat-Regular.otf");
        }


    }


    /**
     * Initialised with the activity before onCreate runs, so the connectivity check there can use
     * it.
     */
    Context context = this;





}
