package quasatec.anand.calculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import org.mariuszgromada.math.mxparser.Argument;
import org.mariuszgromada.math.mxparser.Expression;
import org.mariuszgromada.math.mxparser.mXparser;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Registered as the click listener of every key, the notification label and the toggle, so one
 * onClick dispatches all of them by view id.
 */
public class Calculator extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState. A key must be the same
     * string on both sides, or the restored field falls back to the Bundle default of 0 or false.
     * STATE_TBTN_DEG carries the RAD/DEG code held in iCalSciModeSwitch.
     */
    private final String STATE_PRO_MODE_BIN = "StateProModeBin";
    private final String STATE_PRO_MODE_BYTE = "StateProModeByte";
    private final String STATE_TBTN_DEG = "StateTglBtnDeg";
    private final String STATE_CAL_SW_MODE = "StateTglBtnCalcType";
    private final String STATE_TBTN_KPD = "StateTglBtnKeyPad";
    private final String STATE_BTN_OP = "StateBtnOp";
    private final String STATE_BTN_DOT = "StateBtnDot";
    private final String STATE_BTN_RES = "StateBtnRes";
    private final String STATE_MEM = "StateMemory";
    private final String STATE_CNT_DOT  = "StateCountDot";
    private final String STATE_CNT_OP = "StateCountOP";
    private final String STATE_CNT_BRA = "StateCountBra";
    private final String STATE_ERROR = "StateError";
    private final String STATE_IS_NUM = "StateIsNum";
    private final String STATE_IS_TRIG = "StateIsTrig";

    private final int SCR_VIS_OPT_NOTI = 1;
    private final int SCR_VIS_OPT_MODE = 2;
    private final int SCR_VIS_OPT_SMOD = 3;

    /**
     * Calculator modes held in iCalModeSwitch. btnOpt1 steps through them in the order BAS, SCI,
     * PRO, STA and back to BAS, and SetCalcMode, SetCalcEnblDsbl and SetKeymodeToggle branch on
     * them. None of them is 0, the value a Bundle returns for a missing key.
     */
    private final int CAL_SW_MODE_BAS = 1;
    private final int CAL_SW_MODE_SCI = 2;
    private final int CAL_SW_MODE_PRO = 3;
    private final int CAL_SW_MODE_STA = 4;

    /**
     * Angle unit for scientific mode. btnOpt2 toggles it, and SetDegOrRadMode turns it into the
     * matching mXparser setting before each scientific evaluation.
     */
    private final int CAL_SCI_SW_MODE_RAD = 1;
    private final int CAL_SCI_SW_MODE_DEG = 2;

    /**
     * Number base of programmer mode. onClick maps it to a radix of 2, 8, 10 or 16 for Long
     * parsing and printing, and getinput maps it to the mXparser literal prefixes b., o., none or
     * h. SetCalcMode also uses it to grey out the digit keys the base does not allow.
     */
    private final int CAL_PRO_SW_MODE_BIN = 1;
    private final int CAL_PRO_SW_MODE_OCT = 2;
    private final int CAL_PRO_SW_MODE_DEC = 3;
    private final int CAL_PRO_SW_MODE_HEX = 4;

    /**
     * Word width of programmer mode. calculate narrows each result to byte, short, int or long,
     * and DisplayOtherNumaric pads and masks the four base lines to 8, 16, 32 or 64 bits. btnOpt3
     * steps from the widest to the narrowest and then wraps.
     */
    private final int CAL_PRO_SW_MODE_BYTE =  1;
    private final int CAL_PRO_SW_MODE_WORD = 2;
    private final int CAL_PRO_SW_MODE_DWORD = 3;
    private final int CAL_PRO_SW_MODE_QWORD = 4;

    //Values of EditText, TextView, Button and Toggle button
    private EditText etIOText;
    /**
     * tvResult is the live preview line in most modes. In programmer mode it carries a dec: label,
     * and in statistics mode it holds the comma-separated value list. The three base lines are
     * shown only in programmer mode.
     */
    private TextView tvBinary,tvOctal,tvHexa ,tvResult,tvNotification;
    private Button btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btnCE,btnC,btnBak,btnInv,btnBra,btnSin,btnCos,btnTan,btnSinh,btnCosh,btnTanh,btnLog,
            btnLog10,btnLog2,btnCoth,btnCsch,btnXpY,btnExp,btnMul,btnSub,btnAdd,btnRes,btnMC,btnMR,btnMAdd,btnMSub,btnDiv,btnDot,btnAbs,btnMod,
            btnCeil,btnCot,btnCosec,btnSec,btnSech,btnPer,btnSqrt,btnSign,btnOpt1,btnOpt2, btnOpt3;
    private ToggleButton tBtnSelKeypad;
    /**
     * Extra key rows. SetCalcEnblDsbl hides all three in basic mode and only row 9 in programmer
     * mode.
     */
    private LinearLayout llRow9,llRow8,llRow7;

    //State saving variables
    private int iCntDgtPostDot, iCntDgtPostOp, iCntBracket;
    /**
     * bIsNumber is set by digit keys and cleared by operators and clear(), and it gates postfix
     * keys such as mod, %, ^ and E. bButtonRes marks a finished =, so the next digit or point
     * starts a new entry. bButtonDot allows one point per operand. bSignPresssed records whether
     * the last sign press inserted a sign, so the next press removes it. The int counters on the
     * line above track characters typed after the point, characters typed after the last operator
     * (clearEntry deletes that many), and the open-minus-closed bracket balance.
     */
    private boolean bIsNumber, bStateError, bButtonDot, bButtonOp, bButtonRes, bSignPresssed, bIsTrigonometry;
    /**
     * Memory register for MC, MR, M+ and M-. Any non-zero value turns the MC key red and adds MEM
     * to the notification line.
     */
    private double memoryM;
    /**
     * iCalModeSwitchPrvs holds the mode from before the latest btnOpt1 press, which lets that
     * handler tell the first press after start-up from later ones. It is not stored in the Bundle.
     */
    private int iCalSciModeSwitch, iCalModeSwitch, iCalModeSwitchPrvs;
    private int iCalProModeBin,iCalProModeByte ;//binary octal decimal hexa
    /**
     * When either rotate flag is set, calculate builds a width-aware rotate-by-one expression
     * instead of evaluating the entry as typed. Both flags start false in intializeVar.
     */
    private boolean bRoL,bRoR;

    /**
     * Every change to the entry re-runs the preview, including the setText calls inside
     * calculate(true), clear and displayExceptionMessage. calculate(false) produces no output for
     * empty input or a trailing operator, so a half-typed expression never raises an error
     * message.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            calculate(false);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        // Defaults must be in place before anything reads them. ReDispLayout and the watcher's
        // calculate both read these fields.
        intializeVar();
        // Views are bound before listeners are attached. The watcher is added only once fields and
        // views are ready, because its calculate call reads both.
        initializeButtons();
        setOnclick();
        etIOText.setRawInputType(InputType.TYPE_NULL); //input comes from the calculator buttons
        etIOText.addTextChangedListener(textWatcher);

        // Restoring here, before ReDispLayout, lets the first layout pass use the saved mode,
        // radix and width. The framework calls onRestoreInstanceState again after onStart with the
        // same Bundle, which repeats the same assignments.
        if(savedInstanceState != null)
            onRestoreInstanceState(savedInstanceState);

        // Applies mode-dependent key states, labels and visibility, and runs one preview of the
        // current entry.
        ReDispLayout();
    }

    //for saving variables for orientation changes
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only mode codes, flags, counters, memory and the toggle state are stored. The entry text
        // is kept by the EditText's own saved view state. bSignPresssed, the rotate flags and
        // iCalModeSwitchPrvs start again from intializeVar's values after recreation.
        outState.putInt(STATE_TBTN_DEG, iCalSciModeSwitch);
        outState.putInt(STATE_PRO_MODE_BIN, iCalProModeBin);
        outState.putInt(STATE_PRO_MODE_BYTE, iCalProModeByte);
        outState.putInt(STATE_CAL_SW_MODE, iCalModeSwitch);
        outState.putBoolean(STATE_TBTN_KPD, tBtnSelKeypad.isChecked());
        outState.putBoolean(STATE_BTN_OP, bButtonOp);
        outState.putBoolean(STATE_BTN_DOT, bButtonDot);
        outState.putBoolean(STATE_BTN_RES, bButtonRes);
        outState.putBoolean(STATE_ERROR, bStateError);
        outState.putBoolean(STATE_IS_NUM, bIsNumber);
        outState.putBoolean(STATE_IS_TRIG, bIsTrigonometry);
        outState.putDouble(STATE_MEM, memoryM);
        outState.putInt(STATE_CNT_DOT, iCntDgtPostDot);
        outState.putInt(STATE_CNT_OP, iCntDgtPostOp);
        outState.putInt(STATE_CNT_BRA, iCntBracket);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // The super call restores the views' own saved state, such as the entry text, before the
        // fields are read back from the Bundle.
        super.onRestoreInstanceState(savedInstanceState);
        // getInt and getBoolean return 0 and false for a missing key. A mode of 0 matches no
        // branch in the layout methods, and SetCalcMode reports it with its unknown-mode toast.
        if(savedInstanceState != null) {
            iCalSciModeSwitch = savedInstanceState.getInt(STATE_TBTN_DEG);
            iCalProModeBin= savedInstanceState.getInt(STATE_PRO_MODE_BIN);
            iCalProModeByte= savedInstanceState.getInt(STATE_PRO_MODE_BYTE);
            iCalModeSwitch = savedInstanceState.getInt(STATE_CAL_SW_MODE);
            tBtnSelKeypad.setChecked(savedInstanceState.getBoolean(STATE_TBTN_KPD));
            bButtonOp = savedInstanceState.getBoolean(STATE_BTN_OP);
            bButtonDot = savedInstanceState.getBoolean(STATE_BTN_DOT);
            bButtonRes = savedInstanceState.getBoolean(STATE_BTN_RES);
            bStateError = savedInstanceState.getBoolean(STATE_ERROR);
            bIsNumber = savedInstanceState.getBoolean(STATE_IS_NUM);
            bIsTrigonometry = savedInstanceState.getBoolean(STATE_IS_TRIG);
            memoryM = savedInstanceState.getDouble(STATE_MEM);
            iCntDgtPostDot = savedInstanceState.getInt(STATE_CNT_DOT);
            iCntDgtPostOp = savedInstanceState.getInt(STATE_CNT_OP);
            iCntBracket = savedInstanceState.getInt(STATE_CNT_BRA);
        }
    }

    /**
     * All the necessary variables are instantiated in this function
     */
    private void intializeVar()
    {
        // Start state: basic mode, radians, decimal base, 64-bit width, empty memory, no open
        // brackets and no operand in progress.
        iCntDgtPostDot = 0;
        iCntDgtPostOp = 0;
        iCntBracket = 0;
        bIsNumber = false;
        bStateError = false;
        bButtonDot = false;
        bButtonOp = false;
        bButtonRes = false;
        bSignPresssed = false;
        bIsTrigonometry = false;
        memoryM = 0;
        bRoL = false;
        bRoR = false;
        // Both mode fields start equal, which is what makes the first btnOpt1 press skip clear().
        iCalModeSwitchPrvs = CAL_SW_MODE_BAS;
        iCalModeSwitch = CAL_SW_MODE_BAS;
        iCalSciModeSwitch = CAL_SCI_SW_MODE_RAD;
        iCalProModeBin = CAL_PRO_SW_MODE_DEC;
        iCalProModeByte = CAL_PRO_SW_MODE_QWORD;
    }

    /**
     * All button variables are set in this function
     */
    private void initializeButtons()
    {
        // Every field used by onClick and the layout methods is bound here. findViewById returns
        // null for an id the inflated layout lacks, and the matching setOnClickListener call in
        // setOnclick would then fail.
        etIOText = (EditText) findViewById(R.id.etIOText);
        tvResult = (TextView) findViewById(R.id.tvResult);
        tvBinary = (TextView) findViewById(R.id.tvBinary);
        tvOctal = (TextView) findViewById(R.id.tvOctal);
        tvHexa = (TextView) findViewById(R.id.tvHexa);
        tvNotification = (TextView) findViewById(R.id.tvNotification);

        llRow9 = (LinearLayout) findViewById(R.id.llRow9);
        llRow8 = (LinearLayout) findViewById(R.id.llRow8);
        llRow7 = (LinearLayout) findViewById(R.id.llRow7);

        btn0 = (Button) findViewById(R.id.btn0);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn7 = (Button) findViewById(R.id.btn7);
        btn8 = (Button) findViewById(R.id.btn8);
        btn9 = (Button) findViewById(R.id.btn9);
        btnDiv = (Button) findViewById(R.id.btnDiv);
        btnMul = (Button) findViewById(R.id.btnMul);
        btnSub = (Button) findViewById(R.id.btnSub);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnRes = (Button) findViewById(R.id.btnRes);
        btnMC = (Button) findViewById(R.id.btnMC);
        btnMR = (Button) findViewById(R.id.btnMR);
        btnMAdd = (Button) findViewById(R.id.btnMAdd);
        btnMSub = (Button) findViewById(R.id.btnMSub);

        btnBak = (Button) findViewById(R.id.btnBak);
        btnCE = (Button) findViewById(R.id.btnCE);
        btnC = (Button) findViewById(R.id.btnC);
        btnBra = (Button) findViewById(R.id.btnBra);
        btnPer = (Button) findViewById(R.id.btnPer);
        btnDot = (Button) findViewById(R.id.btnDot);
        btnSign = (Button) findViewById(R.id.btnSign);
        btnSqrt = (Button) findViewById(R.id.btnSqrt);
        btnExp = (Button) findViewById(R.id.btnExp);
        btnMod = (Button) findViewById(R.id.btnMod);
        btnInv = (Button) findViewById(R.id.btnInv);
        btnXpY = (Button) findViewById(R.id.btnXpY);
        btnAbs = (Button) findViewById(R.id.btnAbs);

        btnSin = (Button) findViewById(R.id.btnSin);
        btnCos = (Button) findViewById(R.id.btnCos);
        btnTan = (Button) findViewById(R.id.btnTan);
        btnSinh = (Button) findViewById(R.id.btnSinh);
        btnCosh = (Button) findViewById(R.id.btnCosh);
        btnTanh = (Button) findViewById(R.id.btnTanh);
        btnCot = (Button) findViewById(R.id.btnCot);
        btnSec = (Button) findViewById(R.id.btnSec);
        // The cosecant key's view id is btnCsc, which is also the case label onClick uses for it.
        btnCosec = (Button) findViewById(R.id.btnCsc);
        btnCoth = (Button) findViewById(R.id.btnCoth);
        btnSech = (Button) findViewById(R.id.btnSech);
        btnCsch = (Button) findViewById(R.id.btnCsch);

        btnLog = (Button) findViewById(R.id.btnLog);
        btnLog10 = (Button) findViewById(R.id.btnLog10);
        btnLog2 = (Button) findViewById(R.id.btnLog2);
        btnCeil = (Button) findViewById(R.id.btnCeil);
        tBtnSelKeypad = (ToggleButton) findViewById(R.id.tBtnSelKeypad);

        // All three extra rows start hidden, matching basic mode. SetCalcEnblDsbl shows them again
        // for the other modes.
        llRow9.setVisibility(View.GONE);
        llRow8.setVisibility(View.GONE);
        llRow7.setVisibility(View.GONE);


        btnOpt1 = (Button) findViewById(R.id.btnOpt1);
        btnOpt2 = (Button) findViewById(R.id.btnOpt2);
        btnOpt3 = (Button) findViewById(R.id.btnOpt3);
    }

    /**
     * All button listeners are set in this function
     */
    private void setOnclick()
    {
        // One listener serves every key. The notification label has no case in onClick, so tapping
        // it only runs ReDispLayout.
        tvNotification.setOnClickListener(this);
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btnDiv.setOnClickListener(this);
        btnMul.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnRes.setOnClickListener(this);
        btnMC.setOnClickListener(this);
        btnMR.setOnClickListener(this);
        btnMAdd.setOnClickListener(this);
        btnMSub.setOnClickListener(this);

        btnBak.setOnClickListener(this);
        btnCE.setOnClickListener(this);
        btnC.setOnClickListener(this);
        btnBra.setOnClickListener(this);
        btnPer.setOnClickListener(this);
        btnDot.setOnClickListener(this);
        btnSign.setOnClickListener(this);
        btnSqrt.setOnClickListener(this);
        btnExp.setOnClickListener(this);
        btnMod.setOnClickListener(this);
        btnInv.setOnClickListener(this);
        btnXpY.setOnClickListener(this);

        btnCeil.setOnClickListener(this);
        btnAbs.setOnClickListener(this);

        btnSin.setOnClickListener(this);
        btnCos.setOnClickListener(this);
        btnTan.setOnClickListener(this);
        btnSinh.setOnClickListener(this);
        btnCosh.setOnClickListener(this);
        btnTanh.setOnClickListener(this);
        btnCot.setOnClickListener(this);
        btnSec.setOnClickListener(this);
        btnCosec.setOnClickListener(this);
        btnCoth.setOnClickListener(this);
        btnSech.setOnClickListener(this);
        btnCsch.setOnClickListener(this);

        btnLog.setOnClickListener(this);
        btnLog10.setOnClickListener(this);
        btnLog2.setOnClickListener(this);
        // The toggle also goes through onClick. Its checked state has already flipped when onClick
        // runs, and ReDispLayout then relabels the keys to match.
        tBtnSelKeypad.setOnClickListener(this);

        btnOpt1.setOnClickListener(this);
        btnOpt2.setOnClickListener(this);
        btnOpt3.setOnClickListener(this);
    }

    /**
     * For all button events this function is called and implements the action needed
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        // Any exception thrown by a handler below, such as a NumberFormatException from parsing
        // the entry or the preview line, skips ReDispLayout and ends in the catch at the bottom.
        try
        {
            int id = v.getId();
            // radix stays 0 outside programmer mode. Only programmer-mode branches pass it to
            // Long.parseLong or Long.toString.
            int radix=0;
            // Resets the red error colour that displayExceptionMessage may have set on an earlier
            // press.
            etIOText.setTextColor(getResources().getColor(R.color.colorPrimaryText));
            if(iCalModeSwitch==CAL_SW_MODE_PRO)
            {
                if(iCalProModeBin==CAL_PRO_SW_MODE_HEX)
                    radix=16;
                else if(iCalProModeBin==CAL_PRO_SW_MODE_DEC)
                    radix=10;
                else  if(iCalProModeBin==CAL_PRO_SW_MODE_OCT)
                    radix=8;
                else   if(iCalProModeBin==CAL_PRO_SW_MODE_BIN)
                    radix=2;
            }
            // Keys whose meaning depends on the mode check iCalModeSwitch, and keys with a second
            // function check the toggle. Every case reads or updates the shared flags and
            // counters.
            switch(id)
            {
                //Scientific, Basic & Programming Button operation
                case R.id.tBtnSelKeypad:
                    // Nothing to do here. The toggle's new state is read later by SetKeymodeToggle
                    // and by the function keys.
                    break;

                //Number button pressed
                case R.id.btn0:
                    // A digit pressed right after a finished = starts a new entry instead of
                    // extending the result. After a closing bracket or a constant an implicit x is
                    // inserted first, so pressing 4 after (2+3) gives (2+3)x4.
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(isEndsCloseBra() || isEndsWithConstant())
                    {
                        append("x");
                    }
                    append("0");
                    // Marks an operand as open, which the postfix keys, setStr and bracket all
                    // require.
                    bIsNumber = true;
                    break;

                // The remaining digit keys follow the same steps as the 0 key; only the appended
                // digit differs.
                case R.id.btn1:
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(isEndsCloseBra() || isEndsWithConstant())
                    {
                        append("x");
                    }
                    append("1");
                    bIsNumber = true;
                    break;

                case R.id.btn2:
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(isEndsCloseBra() || isEndsWithConstant())
                    {
                        append("x");
                    }
                    append("2");
                    bIsNumber = true;
                    break;

                case R.id.btn3:
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(isEndsCloseBra() || isEndsWithConstant())
                    {
                        append("x");
                    }
                    append("3");
                    bIsNumber = true;
                    break;

                case R.id.btn4:
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(isEndsCloseBra() || isEndsWithConstant())
                    {
                        append("x");
                    }
                    append("4");
                    bIsNumber = true;
                    break;

                case R.id.btn5:
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(isEndsCloseBra() || isEndsWithConstant())
                    {
                        append("x");
                    }
                    append("5");
                    bIsNumber = true;
                    break;

                case R.id.btn6:
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(isEndsCloseBra() || isEndsWithConstant())
                    {
                        append("x");
                    }
                    append("6");
                    bIsNumber = true;
                    break;

                case R.id.btn7:
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(isEndsCloseBra() || isEndsWithConstant())
                    {
                        append("x");
                    }
                    append("7");
                    bIsNumber = true;
                    break;

                case R.id.btn8:
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(isEndsCloseBra() || isEndsWithConstant())
                    {
                        append("x");
                    }
                    append("8");
                    bIsNumber = true;
                    break;

                case R.id.btn9:
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(isEndsCloseBra() || isEndsWithConstant())
                    {
                        append("x");
                    }
                    append("9");
                    bIsNumber = true;
                    break;

                case R.id.btnAdd:
                    // On an empty entry nothing is appended, so an expression cannot begin with +,
                    // yet the flags below are still updated. A trailing operator is swapped
                    // instead of stacked, so 5x followed by + gives 5+.
                    if(!isEmpty())
                    {
                        if(isEndsWithOperator())
                        {
                            replace("+");
                        }
                        else
                        {
                            append("+");
                        }
                    }
                    bIsNumber = false;
                    bButtonRes = false;
                    bButtonDot = false;
                    // bButtonOp set with the counter at 0 starts counting the new operand's
                    // characters, which clearEntry can later delete. Clearing bButtonDot lets the
                    // next operand take its own point.
                    iCntDgtPostDot = 0;
                    bButtonOp = true;
                    iCntDgtPostOp = 0;
                    break;

                case R.id.btnSub:
                    // Same steps as the + key. Because an empty entry takes no minus, a leading
                    // negative number has to come from the sign key.
                    if(!isEmpty())
                    {
                        if(isEndsWithOperator())
                        {
                            replace("-");
                        }
                        else
                        {
                            append("-");
                        }
                    }
                    bIsNumber = false;
                    bButtonRes = false;
                    bButtonDot = false;
                    iCntDgtPostDot = 0;
                    bButtonOp = true;
                    iCntDgtPostOp = 0;
                    break;

                case R.id.btnMod:
                    bButtonRes = false;
                    // In basic and scientific mode with the toggle checked, this key enters the
                    // RANDUM token, which calculate turns into [nat], with an implicit x after a
                    // number, bracket or constant. Unchecked, mod is appended only right after a
                    // number, and calculate rewrites it to #.
                    if(iCalModeSwitch == CAL_SW_MODE_SCI || iCalModeSwitch == CAL_SW_MODE_BAS)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("RANDUM");
                        }
                        else
                        {
                            if(!isEmpty() && bIsNumber)
                            {
                                append("mod");
                            }
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        // In programmer mode this key is the hex digit E. The implicit x is
                        // inserted only after a bracket or constant, never after a number, so E
                        // joins a preceding digit: 1 then E gives 1E.
                        if(isEndsCloseBra() || isEndsWithConstant())
                        {
                            append("x");
                        }
                        append("E");
                    }
                    break;

                case R.id.btnExp:
                    bButtonRes = false;
                    // Appends E after a number in basic and scientific mode. In programmer mode
                    // this key is the hex digit F, handled like E above.
                    if(iCalModeSwitch == CAL_SW_MODE_SCI || iCalModeSwitch == CAL_SW_MODE_BAS)
                    {
                        if(!isEmpty() && bIsNumber)
                        {
                            append("E");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        if(isEndsCloseBra() || isEndsWithConstant())
                        {
                            append("x");
                        }
                        append("F");
                    }
                    break;

                case R.id.btnDiv:
                    // The division sign shown in the entry is translated to / by calculate. The
                    // same replace-or-append rule as + applies.
                    if(!isEmpty())
                    {
                        if(isEndsWithOperator())
                        {
                            replace("\u00F7");
                        } else
                        {
                            append("\u00F7");
                        }
                    }
                    bIsNumber = false;
                    bButtonRes = false;
                    bButtonDot = false;
                    iCntDgtPostDot = 0;
                    bButtonOp = true;
                    iCntDgtPostOp = 0;
                    break;

                case R.id.btnMul:
                    // The letter x is the multiplication sign, and calculate turns every x into *.
                    // The implicit x that other keys insert is this same sign.
                    if(!isEmpty())
                    {
                        if(isEndsWithOperator())
                        {
                            replace("x");
                        }
                        else
                        {
                            append("x");
                        }
                    }
                    bIsNumber = false;
                    bButtonRes = false;
                    bButtonDot = false;
                    iCntDgtPostDot = 0;
                    bButtonOp = true;
                    iCntDgtPostOp = 0;
                    break;

                case R.id.btnMC:
                    // The MEM marker and the red MC colour go away on the ReDispLayout pass at the
                    // end of onClick.
                    memoryM = 0;
                    Toast.makeText(this, "Memory cleared", Toast.LENGTH_SHORT).show();
                    break;

                case R.id.btnMR:
                    // After an operator the stored value becomes the next operand. Otherwise it
                    // replaces the whole entry. Programmer mode writes it whole, in the current radix.
                    String memory = iCalModeSwitch == CAL_SW_MODE_PRO ? Long.toString((long) memoryM, radix) : String.valueOf(memoryM);
                    if(isEndsWithOperator())
                    {
                        append(memory);
                    }
                    else
                    {
                        // clear() drops the old expression and resets flags, counters and the
                        // preview before the value is written. The watcher then previews the new
                        // text.
                        clear();
                        etIOText.setText(memory);
                    }
                    break;

                case R.id.btnMAdd:
                    if(!isEmpty())
                    {
                        // Statistics mode keeps its list in tvResult, so the entry field is used
                        // there. In other modes the live preview result is added, without the
                        // "dec:" label that programmer mode gives it.
                        if(iCalModeSwitch==CAL_SW_MODE_STA)
                        {
                            // Double.parseDouble throws on a list or a partial entry. That ends in
                            // onClick's catch with an error toast, and memory is left unchanged
                            // because the parse runs before the addition.
                            memoryM += Double.parseDouble(etIOText.getText().toString());
                        }
                        else
                        {
                            // In programmer mode the preview holds a zero-padded decimal such as
                            // dec:0000000000000000012, which parses to 12.0 once the label is
                            // removed. An empty preview line makes the parse throw, which lands in
                            // onClick's catch.
                            memoryM += Double.parseDouble(tvResult.getText().toString().replace("dec:", ""));
                        }
                        // The toast shows memory rounded to six decimals by the %f round trip, so
                        // 0.1234567 appears as 0.123457. memoryM itself keeps full precision.
                        Toast.makeText(this, Double.parseDouble(String.format(Locale.US, "%f", memoryM)) +" is added to Memory", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.btnMSub:
                    if(!isEmpty())
                    {
                        // Same sources as M+, subtracted instead. Memory may return to zero, which
                        // removes the MEM marker on the next redraw.
                        if(iCalModeSwitch == CAL_SW_MODE_STA)
                        {
                            memoryM -= Double.parseDouble(etIOText.getText().toString());
                        }
                        else
                        {
                            memoryM -= Double.parseDouble(tvResult.getText().toString().replace("dec:", ""));
                        }
                        Toast.makeText(this, Double.parseDouble(String.format(Locale.US, "%f", memoryM)) + " is subtracted from Memory", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.btnBak:
                    // Clearing bButtonRes lets an edited result be extended instead of being
                    // cleared by the next digit.
                    bButtonRes = false;
                    delete();
                    break;
                //clear entry button
                case R.id.btnCE:
                    bButtonRes = false;
                    clearEntry();
                    break;

                case R.id.btnC:
                    bButtonRes = false;
                    clear();
                    break;

                case R.id.btnBra:
                    bButtonRes = false;
                    // A bracket press ends the current sign wrap, so the next sign press inserts a
                    // new (- rather than removing the earlier one.
                    if(bSignPresssed)
                    {
                        bSignPresssed = false;
                    }
                    bracket();
                    break;

                case R.id.btnPer:
                    bButtonRes = false;
                    // With the toggle checked this key enters the factorial sign, otherwise the
                    // percent sign, and both only right after a number. In programmer mode it is
                    // the hex digit D.
                    if(iCalModeSwitch == CAL_SW_MODE_SCI || iCalModeSwitch == CAL_SW_MODE_BAS)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if(!isEmpty() && bIsNumber)
                            {
                                append("!");
                            }
                        }
                        else
                        {
                            if(!isEmpty() && bIsNumber)
                            {
                                append("%");
                            }
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        if(isEndsCloseBra() || isEndsWithConstant())
                        {
                            append("x");
                        }
                        append("D");
                    }
                    break;

                case R.id.btnDot:
                    // A point right after = starts a new entry. Only one point per operand is
                    // accepted, until an operator, C, CE or deleting the point resets bButtonDot.
                    // After an operator a leading zero is supplied, so 5+ then point gives 5+0.,
                    // and on an empty entry the point stands alone.
                    if(bButtonRes)
                    {
                        clear();
                    }
                    if(!bButtonDot)
                    {
                        if(isEndsWithOperator())
                        {
                            append("0.");
                        }
                        else
                        {
                            append(".");
                        }
                        // Set after the append, so the characters of this press are not counted in
                        // iCntDgtPostDot; only later ones are.
                        bButtonDot = true;
                    }
                    break;

                case R.id.btnSign:
                    bButtonRes = false;
                    // Alternate presses add and remove the sign. setStr inserts it before the last
                    // operand, so 3+12 becomes 3+(-12, and a second press removes the last (- to
                    // give 3+12 again. Statistics mode uses a bare minus, so 12 becomes -12 and
                    // back.
                    if(!bSignPresssed)
                    {
                        bSignPresssed = true;
                        if(iCalModeSwitch==CAL_SW_MODE_STA)
                        {
                            setStr("-");
                        }
                        else
                        {
                            setStr("(-");
                        }
                    }
                    else
                    {
                        bSignPresssed = false;
                        if(iCalModeSwitch==CAL_SW_MODE_STA)
                        {
                            replaceLastStr("-","");
                        }
                        else
                        {
                            replaceLastStr("(-","");
                        }
                    }
                    break;

                case R.id.btnSqrt:
                    bButtonRes = false;
                    // With the toggle checked this key enters the π constant, which calculate
                    // translates to pi. Unchecked, it enters the root sign with an opening
                    // bracket, which calculate turns into sqrt(. Both get an implicit x after a
                    // number, bracket or constant, so 2 then root gives 2x√(. In programmer mode
                    // it is the hex digit C.
                    if(iCalModeSwitch == CAL_SW_MODE_SCI || iCalModeSwitch == CAL_SW_MODE_BAS)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("\u03C0");
                        }
                        else
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("\u221A(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        if(isEndsCloseBra() || isEndsWithConstant())
                        {
                            append("x");
                        }
                        append("C");
                    }
                    break;

                case R.id.btnInv:
                    bButtonRes = false;
                    // With the toggle checked this key enters the φ constant, which calculate
                    // turns into [phi]. Unchecked, it appends ^-1 after a number, so 4 becomes
                    // 4^-1, the reciprocal. In programmer mode it is the hex digit A.
                    if(iCalModeSwitch == CAL_SW_MODE_SCI || iCalModeSwitch == CAL_SW_MODE_BAS)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("\u03C6");
                        }
                        else
                        {
                            if(!isEmpty() && bIsNumber)
                            {
                                append("^-1");
                            }
                        }
                    }
                    else if(iCalModeSwitch==CAL_SW_MODE_PRO)
                    {
                        if(isEndsCloseBra() || isEndsWithConstant())
                        {
                            append("x");
                        }
                        append("A");
                    }
                    break;

                case R.id.btnXpY:
                    bButtonRes = false;
                    // With the toggle checked this key enters the e constant, which
                    // isEndsWithConstant recognises outside programmer mode. Unchecked, it appends
                    // the power sign after a number. In programmer mode it is the hex digit B.
                    if(iCalModeSwitch == CAL_SW_MODE_SCI || iCalModeSwitch == CAL_SW_MODE_BAS)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("e");
                        }
                        else
                        {
                            if (!isEmpty() && bIsNumber)
                            {
                                append("^");
                            }
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        if(isEndsCloseBra() || isEndsWithConstant())
                        {
                            append("x");
                        }
                        append("B");
                    }
                    break;

                case R.id.btnRes:
                    // In statistics mode = appends the entry to the list in tvResult and empties
                    // the entry, so entering 3 then 5 leaves the list 3,5. The point flag and its
                    // counter are reset so the next value may take its own point.
                    if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        bButtonDot = false;
                        iCntDgtPostDot = 0;
                        // The comma goes only between values, never before the first.
                        if(!tvResult.getText().toString().isEmpty())
                            tvResult.append(",");
                        tvResult.append(getinput());
                        etIOText.setText("");
                    }
                    else {
                        // The error flag is cleared first, so only a failure in this evaluation
                        // blocks the result state. On success, bButtonRes makes the next digit or
                        // point start a new expression, while an operator continues from the
                        // result.
                        bStateError = false;
                        calculate(true);
                        if (!bStateError)
                        {
                            bButtonRes = true;
                            bButtonDot = false;
                            iCntDgtPostDot = 0;
                            bButtonOp = false;
                            iCntDgtPostOp = 0;
                        }
                    }

                    break;


                case R.id.btnAbs:
                    // In scientific mode, after an operator or on an empty entry, abs( is opened
                    // for the operand to come. Otherwise setStr wraps the last operand and a
                    // closing bracket is appended, so 3+12 becomes 3+abs(12).
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if(!isEmpty())
                        {
                            if(isEndsWithOperator())
                            {
                                if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                                {
                                    append("x");
                                }
                                append("abs(");
                            }
                            else
                            {
                                setStr("abs(");
                                append(")");
                            }
                        }
                        else {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("abs(");
                        }
                    }
                    else if(iCalModeSwitch==CAL_SW_MODE_PRO)
                    {
                        //Bitwise Or
                        append("Or");
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        // Statistics keys share one pattern. The list from tvResult is copied into
                        // the entry, setStr puts the function name before the first value (this
                        // works only while bIsNumber is set), the bracket is closed, and
                        // calculate(true) writes the value into the entry. With the list 3,5,7
                        // this key evaluates rList(3,5,7).
                        etIOText.setText(tvResult.getText());
                        setStr("rList(");
                        append(")");
                        // The list in tvResult is left in place, so further statistics keys can
                        // use it.
                        calculate(true);
                    }
                    break;

                case R.id.btnLog:
                    bButtonRes = false;
                    // With the toggle checked, e^ is entered directly on an empty entry or after
                    // an operator, and after an open operand as xe^, so 2 gives 2xe^. When no
                    // operand is flagged it enters nothing. Unchecked, ln( is opened with the
                    // usual implicit x. Basic mode has no branch, so the key does nothing there.
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if(!isEmpty() && !isEndsWithOperator())
                            {
                                if(bIsNumber)
                                {
                                    append("x");
                                    append("e^");
                                }
                            }
                            else
                            {
                                append("e^");
                            }
                        }
                        else
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("ln(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        // Programmer rotate-left by one bit. calculate(true) first reduces the
                        // entry to one number written in the current base, which is parsed back,
                        // rotated over the full 64 bits of a long, and written in the same base,
                        // so decimal 5 becomes 10. An empty entry makes parseLong throw, which
                        // ends in onClick's catch.
                        if(!bRoL)
                        {
                            calculate(true);
                            long value=Long.parseLong(etIOText.getText().toString(),radix);
                            etIOText.setText(Long.toString(Long.rotateLeft(value, 1),radix));
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        // Wraps the list in med(...), following the pattern described at the rList
                        // key.
                        etIOText.setText(tvResult.getText());
                        setStr("med(");
                        append(")");
                        calculate(true);
                    }
                    break;

                case R.id.btnLog10:
                    bButtonRes = false;
                    // Same rules as the ln key, using 10^ and log10(. In programmer mode it enters
                    // <<, which calculate rewrites to @<< with the shift count typed after it, so
                    // 3<<2 evaluates to 12. Statistics mode wraps the list in mean(...).
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if(!isEmpty() && !isEndsWithOperator())
                            {
                                if(bIsNumber)
                                {
                                    append("x");
                                    append("10^");
                                }
                            }
                            else
                            {
                                append("10^");
                            }
                        }
                        else
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("log10(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        //left shift
                        append("<<");
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("mean(");
                        append(")");
                        calculate(true);
                    }
                    break;

                case R.id.btnLog2:
                    bButtonRes = false;
                    // Same rules as the ln key, using 2^ and log2(. In programmer mode Lsh is
                    // appended and evaluated at once: calculate rewrites 5Lsh to 5@<<1, which
                    // gives 10. Statistics mode wraps the list in mode(...).
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if(!isEmpty() && !isEndsWithOperator())
                            {
                                if(bIsNumber)
                                {
                                    append("x");
                                    append("2^");
                                }
                            }
                            else
                            {
                                append("2^");
                            }
                        }
                        else
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("log2(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        //left shift by 1
                        append("Lsh");
                        // Evaluating right away also puts the shifted value back into the entry in
                        // the current base.
                        calculate(true);
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("mode(");
                        append(")");
                        calculate(true);
                    }
                    break;

                case R.id.btnSin:
                    // bIsTrigonometry is set by each trigonometric key and cleared by bracket when
                    // it closes a bracket.
                    bIsTrigonometry = true;
                    bButtonRes = false;
                    // With the toggle checked this key enters asin(, otherwise sin(, each after an
                    // implicit x when one is needed. In degree mode SetDegOrRadMode makes mXparser
                    // read the argument in degrees.
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("asin(");
                        }
                        else
                        {
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("sin(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        // Programmer rotate-right by one bit over 64 bits, mirroring the ln key's
                        // branch. Decimal 4 becomes 2, and 5 moves its low bit into the sign bit,
                        // giving -9223372036854775806.
                        if(!bRoR)
                        {
                            calculate(true);
                            long value=Long.parseLong(etIOText.getText().toString(),radix);
                            etIOText.setText(Long.toString(Long.rotateRight(value, 1), radix));
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        // Wraps the list in max(...), following the statistics pattern.
                        etIOText.setText(tvResult.getText());
                        setStr("max(");
                        append(")");
                        calculate(true);
                    }
                    break;

                case R.id.btnCos:
                    bIsTrigonometry = true;
                    bButtonRes = false;
                    // Programmer mode enters >> with the count typed after it, and calculate
                    // rewrites it to @>>, so 12>>2 evaluates to 3. Statistics mode wraps the list
                    // in ConPol(...).
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("acos(");
                        }
                        else
                        {
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("cos(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        //right shift
                        append(">>");
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("ConPol(");
                        append(")");
                        calculate(true);
                    }
                    break;

                case R.id.btnTan:
                    bIsTrigonometry = true;
                    bButtonRes = false;
                    // Programmer mode appends Rsh and evaluates at once: 8Rsh becomes 8@>>1, which
                    // is 4. Statistics mode wraps the list in lcm(...).
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("atan(");
                        }
                        else
                        {
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("tan(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        //right shift by 1
                        append("Rsh");
                        calculate(true);
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("lcm(");
                        append(")");
                        calculate(true);
                    }
                    break;

                case R.id.btnSinh:
                    bButtonRes = false;
                    // In scientific mode this key enters the hyperbolic sine or its inverse. In
                    // programmer mode it enters And, which getinput keeps free of radix prefixes
                    // and calculate rewrites to @&, so 12And10 in decimal gives 8. Statistics mode
                    // wraps the list in multi(...).
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            bIsTrigonometry = true;
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("asinh(");
                        }
                        else
                        {
                            bIsTrigonometry = true;
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("sinh(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        //Bitwise And
                        append("And");
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("multi(");
                        append(")");
                        calculate(true);
                    }
                    break;

                case R.id.btnCosh:
                    bButtonRes = false;
                    // Programmer mode enters Xor, which calculate rewrites to @^, so 12Xor10 in
                    // decimal gives 6. Statistics mode wraps the list in std(...).
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if(tBtnSelKeypad.isChecked())
                        {
                            bIsTrigonometry = true;
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("acosh(");
                        }
                        else
                        {
                            bIsTrigonometry = true;
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("cosh(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        //Bitwise Xor
                        append("Xor");
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("std(");
                        append(")");
                        calculate(true);
                    }
                    break;

                case R.id.btnTanh:
                    bButtonRes = false;
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        // Re-enables this key and restores its normal text colour each time it is
                        // used in scientific mode.
                        btnTanh.setEnabled(true);
                        btnTanh.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                        if(tBtnSelKeypad.isChecked())
                        {
                            bIsTrigonometry = true;
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("atanh(");
                        }
                        else
                        {
                            bIsTrigonometry = true;
                            if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("tanh(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        //Bitwise complement
                        calculate(true);
                        // The first calculate(true) reduces the entry to a single number, so
                        // setStr can place ~ in front of it. The second call evaluates ~n as @~n.
                        // In byte width 5 becomes -6, which the hex line shows as fa.
                        setStr("~");
                        calculate(true);
                    }
                    break;

                case R.id.btnCot:
                    // Statistics mode wraps the list in min(...). Every other mode, programmer
                    // included, enters cot( or acot( with the implicit-x rule.
                    if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("min(");
                        append(")");
                        calculate(true);
                    }
                    else
                    {
                        bIsTrigonometry = true;
                        bButtonRes = false;
                        if (tBtnSelKeypad.isChecked())
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("acot(");
                        } else
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("cot(");
                        }
                    }
                    break;

                case R.id.btnCoth:
                    // Statistics mode wraps the list in add(...); other modes enter coth( or
                    // acoth(.
                    if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("add(");
                        append(")");
                        calculate(true);
                    }
                    else
                    {
                        bButtonRes = false;
                        if (tBtnSelKeypad.isChecked())
                        {
                            bIsTrigonometry = true;
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("acoth(");
                        }
                        else
                        {
                            bIsTrigonometry = true;
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("coth(");
                        }
                    }
                    break;

                case R.id.btnCsc:
                    // Statistics mode wraps the list in gcd(...); other modes enter csc( or
                    // arccsc(.
                    if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("gcd(");
                        append(")");
                        calculate(true);
                    }
                    else
                    {
                        bIsTrigonometry = true;
                        bButtonRes = false;
                        if (tBtnSelKeypad.isChecked())
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("arccsc(");
                        }
                        else
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("csc(");
                        }
                    }
                    break;

                case R.id.btnSec:
                    // Statistics mode wraps the list in ConFrac(...); other modes enter sec( or
                    // arcsec(.
                    if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("ConFrac(");
                        append(")");
                        calculate(true);
                    }
                    else
                    {
                        bIsTrigonometry = true;
                        bButtonRes = false;
                        if (tBtnSelKeypad.isChecked())
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("arcsec(");
                        }
                        else
                        {
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("sec(");
                        }
                    }
                    break;

                case R.id.btnSech:
                    // Statistics mode wraps the list in var(...); other modes enter sech( or
                    // asech(.
                    if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        etIOText.setText(tvResult.getText());
                        setStr("var(");
                        append(")");
                        calculate(true);
                    }
                    else
                    {
                        bButtonRes = false;
                        if (tBtnSelKeypad.isChecked())
                        {
                            bIsTrigonometry = true;
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("asech(");
                        }
                        else
                        {
                            bIsTrigonometry = true;
                            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                            {
                                append("x");
                            }
                            append("sech(");
                        }
                    }
                    break;

                case R.id.btnCsch:
                    bButtonRes = false;
                    // There is no mode check here, so csch( or acsch( is entered in every mode,
                    // including statistics mode where the key's label is blank.
                    if(tBtnSelKeypad.isChecked())
                    {
                        bIsTrigonometry = true;
                        if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                        {
                            append("x");
                        }
                        append("acsch(");
                    }
                    else
                    {
                        bIsTrigonometry = true;
                        if(isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                        {
                            append("x");
                        }
                        append("csch(");
                    }
                    break;

                //ceil or floor in scientific mode, not in programmer mode, value count in statistics mode
                case R.id.btnCeil:
                    bButtonRes = false;
                    // Scientific mode wraps like the abs key, using floor( when the toggle is
                    // checked and ceil( otherwise, with the bracket closed after setStr, so 2.5
                    // becomes ceil(2.5).
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if (tBtnSelKeypad.isChecked())
                        {
                            if (!isEmpty())
                            {
                                if (isEndsWithOperator())
                                {
                                    append("floor(");
                                } else
                                {
                                    setStr("floor(");
                                    append(")");
                                }
                            }
                            else
                            {
                                append("floor(");
                            }
                        }
                        else
                        {
                            if (!isEmpty())
                            {
                                if (isEndsWithOperator())
                                {
                                    append("ceil(");
                                } else
                                {
                                    setStr("ceil(");
                                    append(")");
                                }
                            }
                            else
                            {
                                append("ceil(");
                            }
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        // In programmer mode the entry is first reduced to one number, then
                        // wrapped as not(n) and evaluated. On an empty entry only not( is opened.
                        if(!isEmpty())
                        {
                            //not gate on the whole string
                            calculate(true);
                            setStr("not(");
                            append(")");
                            calculate(true);
                        }
                        else
                        {
                            append("not(");
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        // The statistics count is one more than the number of commas, so 3,5,7
                        // gives 3. An empty list puts the text Error!!! into the entry instead,
                        // without setting the error flag.
                        if (tvResult.getText().toString().isEmpty())
                        {
                            etIOText.setText("Error!!!");
                        }
                        else
                        {
                            int len = tvResult.getText().toString().length() - tvResult.getText().toString().replace(",", "").length();
                            etIOText.setText(String.valueOf(len + 1));
                        }
                    }
                    break;

                case R.id.btnOpt1:
                    // bModeChanged is false only when the previous and current modes are equal.
                    // That happens on the first press after the activity starts in basic mode,
                    // because both fields begin as basic. Every later press sees a change, since
                    // each step moves to a different mode. So the first step from basic to
                    // scientific keeps the entry, and later steps clear it.
                    boolean bModeChanged = iCalModeSwitchPrvs != iCalModeSwitch;
                    iCalModeSwitchPrvs = iCalModeSwitch;
                    // Each press moves to the next mode in the cycle. A code outside 1 to 4 is
                    // left unchanged.
                    if(iCalModeSwitch == CAL_SW_MODE_BAS)
                    {
                        iCalModeSwitch = CAL_SW_MODE_SCI;
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        iCalModeSwitch = CAL_SW_MODE_PRO;
                        if(bModeChanged)
                        {
                            // Leaving scientific mode resets the angle unit to radians, and
                            // leaving programmer mode resets the base and width to decimal and 64
                            // bits.
                            iCalSciModeSwitch = CAL_SCI_SW_MODE_RAD;
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        iCalModeSwitch = CAL_SW_MODE_STA;
                        if(bModeChanged)
                        {
                            iCalProModeBin = CAL_PRO_SW_MODE_DEC;
                            iCalProModeByte = CAL_PRO_SW_MODE_QWORD;
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_STA)
                    {
                        iCalModeSwitch = CAL_SW_MODE_BAS;
                    }
                    if(bModeChanged)
                    {
                        // Clearing drops text typed under the old mode, such as hex digits or a
                        // statistics list, together with the preview, base lines and counters.
                        // Memory is kept.
                        clear();
                    }
                    // Updates the option labels and visibility now; ReDispLayout at the end of
                    // onClick runs this again along with the other layout steps.
                    SetCalcEnblDsbl();
                    break;

                case R.id.btnOpt2:
                    // In scientific mode this toggles radians and degrees. In programmer mode it
                    // steps hex, decimal, octal, binary and back to hex. The entry is not
                    // converted, so digits already typed are read in the new base: 12 typed in
                    // decimal is read as octal 12, which is 10.
                    if(iCalModeSwitch == CAL_SW_MODE_SCI)
                    {
                        if(iCalSciModeSwitch == CAL_SCI_SW_MODE_RAD)
                        {
                            iCalSciModeSwitch = CAL_SCI_SW_MODE_DEG;
                        }
                        else if(iCalSciModeSwitch == CAL_SCI_SW_MODE_DEG)
                        {
                            iCalSciModeSwitch = CAL_SCI_SW_MODE_RAD;
                        }
                    }
                    else if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        if(iCalProModeBin == CAL_PRO_SW_MODE_HEX)
                        {
                            iCalProModeBin = CAL_PRO_SW_MODE_DEC;
                        }
                        else if(iCalProModeBin == CAL_PRO_SW_MODE_DEC)
                        {
                            iCalProModeBin = CAL_PRO_SW_MODE_OCT;
                        }
                        else if(iCalProModeBin == CAL_PRO_SW_MODE_OCT)
                        {
                            iCalProModeBin = CAL_PRO_SW_MODE_BIN;
                        }
                        else if(iCalProModeBin == CAL_PRO_SW_MODE_BIN)
                        {
                            iCalProModeBin = CAL_PRO_SW_MODE_HEX;
                        }
                    }
                    SetCalcEnblDsbl();
                    break;

                case R.id.btnOpt3:
                    // Steps the width from 64 to 32, 16 and 8 bits and back to 64. The next
                    // preview narrows the result to the new width, so 300 in 8-bit width shows as
                    // dec:044.
                    if(iCalModeSwitch == CAL_SW_MODE_PRO)
                    {
                        if (iCalProModeByte == CAL_PRO_SW_MODE_QWORD)
                        {
                            iCalProModeByte = CAL_PRO_SW_MODE_DWORD;
                        } else if (iCalProModeByte == CAL_PRO_SW_MODE_DWORD)
                        {
                            iCalProModeByte = CAL_PRO_SW_MODE_WORD;
                        } else if (iCalProModeByte == CAL_PRO_SW_MODE_WORD)
                        {
                            iCalProModeByte = CAL_PRO_SW_MODE_BYTE;
                        } else if (iCalProModeByte == CAL_PRO_SW_MODE_BYTE)
                        {
                            iCalProModeByte = CAL_PRO_SW_MODE_QWORD;
                        }
                    }
                    SetCalcEnblDsbl();
                    break;
            }
            // Runs only when no exception was thrown above.
            ReDispLayout();
        }
        catch (Exception e)
        {
            // Marks the error so bracket does not treat the entry as a finished operand. Only a
            // toast is shown, and the entry text is kept as it was.
            bStateError = true;
            bIsNumber = false;
            e.printStackTrace();
            displayExceptionMessage(e.getMessage(),false,true);
        }
    }

    private void SetCalcMode()
    {
        // Enables and greys keys for the current mode and, in programmer mode, for the current
        // base, then refreshes the preview. Each disabled key also gets the darker_gray text
        // colour, so a key's enabled state and its colour must be changed together.
        switch(iCalModeSwitch) {
            case CAL_SW_MODE_BAS:
            case CAL_SW_MODE_SCI:
                // Basic and scientific mode share one branch: every key is enabled, and the four
                // operators take the accent colour.
                btnDot.setEnabled(true);
                btnDot.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                btnSign.setEnabled(true);
                btnSign.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                btn2.setEnabled(true);
                btn2.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn3.setEnabled(true);
                btn3.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn4.setEnabled(true);
                btn4.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn5.setEnabled(true);
                btn5.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn6.setEnabled(true);
                btn6.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn7.setEnabled(true);
                btn7.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn8.setEnabled(true);
                btn8.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn9.setEnabled(true);
                btn9.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                btnInv.setEnabled(true);
                btnInv.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btnXpY.setEnabled(true);
                btnXpY.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btnSqrt.setEnabled(true);
                btnSqrt.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btnPer.setEnabled(true);
                btnPer.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btnMod.setEnabled(true);
                btnMod.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btnExp.setEnabled(true);
                btnExp.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                btnDiv.setEnabled(true);
                btnDiv.setTextColor(getResources().getColor(R.color.colorAccent));
                btnMul .setEnabled(true);
                btnMul .setTextColor(getResources().getColor(R.color.colorAccent));
                btnSub.setEnabled(true);
                btnSub.setTextColor(getResources().getColor(R.color.colorAccent));
                btnAdd.setEnabled(true);
                btnAdd.setTextColor(getResources().getColor(R.color.colorAccent));

                btnBra.setEnabled(true);
                btnBra.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                // The preview is re-run so the result line matches the mode just applied.
                calculate(false);
                break;

            case CAL_SW_MODE_PRO:
                String modename;
                // The preview runs before the keys are updated, using the current base and width.
                calculate(false);
                // The point and sign keys are off in every base, because programmer results are
                // narrowed to integers.
                btnDot.setEnabled(false);
                btnDot.setTextColor(getResources().getColor(android.R.color.darker_gray));

                btnSign.setEnabled(false);
                btnSign.setTextColor(getResources().getColor(android.R.color.darker_gray));

                btnDiv.setEnabled(true);
                btnDiv.setTextColor(getResources().getColor(R.color.colorAccent));
                btnMul .setEnabled(true);
                btnMul .setTextColor(getResources().getColor(R.color.colorAccent));
                btnSub.setEnabled(true);
                btnSub.setTextColor(getResources().getColor(R.color.colorAccent));
                btnAdd.setEnabled(true);
                btnAdd.setTextColor(getResources().getColor(R.color.colorAccent));

                btnBra.setEnabled(true);
                btnBra.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                // Binary allows only 0 and 1. The six keys greyed along with 2 to 9 are the ones
                // that enter the hex digits A to F in this mode.
                if(iCalProModeBin==CAL_PRO_SW_MODE_BIN)
                {
                    modename = "Programatic calculator with modes - "+" Binary";
                    btn2.setEnabled(false);
                    btn2.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btn3.setEnabled(false);
                    btn3.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btn4.setEnabled(false);
                    btn4.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btn5.setEnabled(false);
                    btn5.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btn6.setEnabled(false);
                    btn6.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btn7.setEnabled(false);
                    btn7.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btn8.setEnabled(false);
                    btn8.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btn9.setEnabled(false);
                    btn9.setTextColor(getResources().getColor(android.R.color.darker_gray));

                    btnInv.setEnabled(false);
                    btnInv.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnXpY.setEnabled(false);
                    btnXpY.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnSqrt.setEnabled(false);
                    btnSqrt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnPer.setEnabled(false);
                    btnPer.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnMod.setEnabled(false);
                    btnMod.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnExp.setEnabled(false);
                    btnExp.setTextColor(getResources().getColor(android.R.color.darker_gray));
                }
                else if(iCalProModeBin==CAL_PRO_SW_MODE_OCT)
                {
                    // Octal allows 0 to 7 and no hex digit keys.
                    modename = "Programatic calculator with modes - "+" Octal";
                    btn2.setEnabled(true);
                    btn2.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn3.setEnabled(true);
                    btn3.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn4.setEnabled(true);
                    btn4.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn5.setEnabled(true);
                    btn5.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn6.setEnabled(true);
                    btn6.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn7.setEnabled(true);
                    btn7.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn8.setEnabled(false);
                    btn8.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btn9.setEnabled(false);
                    btn9.setTextColor(getResources().getColor(android.R.color.darker_gray));

                    btnInv.setEnabled(false);
                    btnInv.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnXpY.setEnabled(false);
                    btnXpY.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnSqrt.setEnabled(false);
                    btnSqrt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnPer.setEnabled(false);
                    btnPer.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnMod.setEnabled(false);
                    btnMod.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnExp.setEnabled(false);
                    btnExp.setTextColor(getResources().getColor(android.R.color.darker_gray));
                }
                else  if(iCalProModeBin==CAL_PRO_SW_MODE_DEC)
                {
                    // Decimal allows all ten digits and no hex digit keys.
                    modename = "Programatic calculator with modes - "+" Decimal";
                    btn2.setEnabled(true);
                    btn2.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn3.setEnabled(true);
                    btn3.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn4.setEnabled(true);
                    btn4.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn5.setEnabled(true);
                    btn5.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn6.setEnabled(true);
                    btn6.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn7.setEnabled(true);
                    btn7.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn8.setEnabled(true);
                    btn8.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn9.setEnabled(true);
                    btn9.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                    btnInv.setEnabled(false);
                    btnInv.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnXpY.setEnabled(false);
                    btnXpY.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnSqrt.setEnabled(false);
                    btnSqrt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnPer.setEnabled(false);
                    btnPer.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnMod.setEnabled(false);
                    btnMod.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    btnExp.setEnabled(false);
                    btnExp.setTextColor(getResources().getColor(android.R.color.darker_gray));
                }
                else if(iCalProModeBin==CAL_PRO_SW_MODE_HEX)
                {
                    // Hex enables every digit key and all six letter keys.
                    modename = "Programatic calculator with modes - "+" Hex";
                    btn2.setEnabled(true);
                    btn2.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn3.setEnabled(true);
                    btn3.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn4.setEnabled(true);
                    btn4.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn5.setEnabled(true);
                    btn5.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn6.setEnabled(true);
                    btn6.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn7.setEnabled(true);
                    btn7.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn8.setEnabled(true);
                    btn8.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btn9.setEnabled(true);
                    btn9.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                    btnInv.setEnabled(true);
                    btnInv.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btnXpY.setEnabled(true);
                    btnXpY.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btnSqrt.setEnabled(true);
                    btnSqrt.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btnPer.setEnabled(true);
                    btnPer.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btnMod.setEnabled(true);
                    btnMod.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                    btnExp.setEnabled(true);
                    btnExp.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                }
                else
                {
                    modename = "Programatic calculator with modes - "+" Unknown";
                }
                if(iCalProModeByte==CAL_PRO_SW_MODE_BYTE)
                {
                    modename += " and Byte";
                }
                else if(iCalProModeByte==CAL_PRO_SW_MODE_WORD)
                {
                    modename += " and Word";
                }
                else if(iCalProModeByte==CAL_PRO_SW_MODE_DWORD)
                {
                    modename += " and Double Word";
                }
                else if(iCalProModeByte==CAL_PRO_SW_MODE_QWORD)
                {
                    modename += " and Quadra Word";
                }
                else
                {
                    modename += " and Unknown";
                }

                break;

            case CAL_SW_MODE_STA:
                // Statistics mode keeps the digits, point and sign available but disables the
                // arithmetic operators and the bracket key, so each entry is a single value that =
                // appends to the list.
                btnDot.setEnabled(true);
                btnDot.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                btnSign.setEnabled(true);
                btnSign.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                btn2.setEnabled(true);
                btn2.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn3.setEnabled(true);
                btn3.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn4.setEnabled(true);
                btn4.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn5.setEnabled(true);
                btn5.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn6.setEnabled(true);
                btn6.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn7.setEnabled(true);
                btn7.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn8.setEnabled(true);
                btn8.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                btn9.setEnabled(true);
                btn9.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                btnExp.setEnabled(true);
                btnExp.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                btnInv.setEnabled(false);
                btnInv.setTextColor(getResources().getColor(android.R.color.darker_gray));
                btnXpY.setEnabled(false);
                btnXpY.setTextColor(getResources().getColor(android.R.color.darker_gray));
                btnSqrt.setEnabled(false);
                btnSqrt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                btnPer.setEnabled(false);
                btnPer.setTextColor(getResources().getColor(android.R.color.darker_gray));
                btnMod.setEnabled(false);
                btnMod.setTextColor(getResources().getColor(android.R.color.darker_gray));

                btnDiv.setEnabled(false);
                btnDiv.setTextColor(getResources().getColor(android.R.color.darker_gray));
                btnMul .setEnabled(false);
                btnMul .setTextColor(getResources().getColor(android.R.color.darker_gray));
                btnSub.setEnabled(false);
                btnSub.setTextColor(getResources().getColor(android.R.color.darker_gray));
                btnAdd.setEnabled(false);
                btnAdd.setTextColor(getResources().getColor(android.R.color.darker_gray));

                btnBra.setEnabled(false);
                btnBra.setTextColor(getResources().getColor(android.R.color.darker_gray));

                calculate(false);
                break;
            default:
                // Reached for a mode code outside 1 to 4, such as the 0 a Bundle returns for a
                // missing key.
                Toast.makeText( this ,"Unknown calculator mode selected",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void SetCalcEnblDsbl()
    {
        // Shows the option keys, base lines and rows that belong to the mode, and labels the
        // option keys with the current mode, angle unit, base and width.
        if(iCalModeSwitch == CAL_SW_MODE_BAS)
        {
            btnOpt2.setVisibility(View.INVISIBLE);
            btnOpt3.setVisibility(View.INVISIBLE);
            btnOpt1.setText(R.string.cal_btn_scr_bas);

            tvBinary.setVisibility(View.GONE);
            tvOctal.setVisibility(View.GONE);
            tvHexa.setVisibility(View.GONE);

            // The text size changes only when the inflated layout contains layout_default; other
            // layouts keep their own size. Programmer mode uses 15sp there because the preview
            // carries a long zero-padded dec: line.
            if (findViewById(R.id.layout_default) != null)
            {
                tvResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            }

            llRow9.setVisibility(View.GONE);
            llRow8.setVisibility(View.GONE);
            llRow7.setVisibility(View.GONE);
        }
        else if(iCalModeSwitch == CAL_SW_MODE_SCI)
        {
            // Scientific mode shows the unit key, labelled from iCalSciModeSwitch, with the
            // radians label as the fallback for an unknown code.
            btnOpt2.setVisibility(View.VISIBLE);
            btnOpt3.setVisibility(View.INVISIBLE);
            btnOpt1.setText(R.string.cal_btn_scr_sci);

            tvBinary.setVisibility(View.GONE);
            tvOctal.setVisibility(View.GONE);
            tvHexa.setVisibility(View.GONE);

            if (findViewById(R.id.layout_default) != null)
            {
                tvResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            }

            llRow9.setVisibility(View.VISIBLE);
            llRow8.setVisibility(View.VISIBLE);
            llRow7.setVisibility(View.VISIBLE);

            if(iCalSciModeSwitch == CAL_SCI_SW_MODE_DEG)
                btnOpt2.setText(R.string.cal_btn_sci_deg);
            else if(iCalSciModeSwitch == CAL_SCI_SW_MODE_RAD)
                btnOpt2.setText(R.string.cal_btn_sci_rad);
            else
                btnOpt2.setText(R.string.cal_btn_sci_rad);
        }
        else if(iCalModeSwitch == CAL_SW_MODE_PRO)
        {
            // Programmer mode shows both option keys and the three base lines, and hides only row
            // 9.
            btnOpt2.setVisibility(View.VISIBLE);
            btnOpt3.setVisibility(View.VISIBLE);
            btnOpt1.setText(R.string.cal_btn_scr_pro);

            tvBinary.setVisibility(View.VISIBLE);
            tvOctal.setVisibility(View.VISIBLE);
            tvHexa.setVisibility(View.VISIBLE);

            if (findViewById(R.id.layout_default) != null)
            {
                tvResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }

            llRow9.setVisibility(View.GONE);
            llRow8.setVisibility(View.VISIBLE);
            llRow7.setVisibility(View.VISIBLE);

            if (iCalProModeBin == CAL_PRO_SW_MODE_HEX)
                btnOpt2.setText(R.string.cal_btn_pro_hex);
            else if (iCalProModeBin == CAL_PRO_SW_MODE_DEC)
                btnOpt2.setText(R.string.cal_btn_pro_dec);
            else if (iCalProModeBin == CAL_PRO_SW_MODE_OCT)
                btnOpt2.setText(R.string.cal_btn_pro_oct);
            else if (iCalProModeBin == CAL_PRO_SW_MODE_BIN)
                btnOpt2.setText(R.string.cal_btn_pro_bin);
             if (iCalProModeByte == CAL_PRO_SW_MODE_QWORD)
                btnOpt3.setText(R.string.cal_btn_pro_qword);
            else if (iCalProModeByte == CAL_PRO_SW_MODE_DWORD)
                btnOpt3.setText(R.string.cal_btn_pro_dword);
            else if (iCalProModeByte == CAL_PRO_SW_MODE_WORD)
                btnOpt3.setText(R.string.cal_btn_pro_word);
            else if (iCalProModeByte == CAL_PRO_SW_MODE_BYTE)
                btnOpt3.setText(R.string.cal_btn_pro_byte);
        }
        else if(iCalModeSwitch == CAL_SW_MODE_STA)
        {
            // Statistics mode hides both option keys and shows all three rows.
            btnOpt2.setVisibility(View.INVISIBLE);
            btnOpt3.setVisibility(View.INVISIBLE);
            btnOpt1.setText(R.string.cal_btn_scr_sta);

            tvBinary.setVisibility(View.GONE);
            tvOctal.setVisibility(View.GONE);
            tvHexa.setVisibility(View.GONE);

            if (findViewById(R.id.layout_default) != null)
            {
                tvResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            }

            llRow9.setVisibility(View.VISIBLE);
            llRow8.setVisibility(View.VISIBLE);
            llRow7.setVisibility(View.VISIBLE);
        }
    }

    private void ReDispLayout()
    {
        // Order matters here. SetCalcMode sets key states and runs the preview first, the colour
        // step then reads the refreshed entry and counters, and SetKeymodeToggle settles the
        // toggle and labels last before the notification line is rebuilt.
        SetCalcMode();
        setBtnTxtColor();
        SetCalcEnblDsbl();
        SetKeymodeToggle();
        displayScreenNotification();
    }

    /**
     * Adds values to string with i.e(sin,cos,tan,log etc) with respective to last number in string
     * @param str
     */
    private void setStr(String str)
    {
        // On an empty entry the prefix is simply appended. Otherwise it is inserted only when an
        // operand is open and the entry does not end in an operator; in every other case nothing
        // changes.
        if(isEmpty())
        {
            append(str);
        }
        else if(bIsNumber && !isEndsWithOperator())
        {
            // The wrap starts just after the last x, +, - or ÷, or at 0 when none is present.
            // Other symbols such as ( or ^ do not bound an operand, so 2^12 is wrapped from its
            // first character.
            int pos= 0;
            // Positions are taken from the entry's own text. getinput() adds radix prefixes in
            // programmer mode, which the entry does not hold.
            String entry = etIOText.getText().toString();

            // Each candidate is the index after its sign, or 0 when lastIndexOf finds none, and
            // the largest one wins.
            int i = entry.lastIndexOf("x")+1;
            if(i >= 0)
            {
                pos = i;
            }
            int j = entry.lastIndexOf("+")+1;
            if(pos <= j)
            {
                pos = j;
            }
            // In a statistics list "-" is a sign, not an operator, so the list is wrapped whole.
            int k = iCalModeSwitch == CAL_SW_MODE_STA ? 0 : entry.lastIndexOf("-")+1;
            if(pos <= k)
            {
                pos = k;
            }
            int l = entry.lastIndexOf("\u00F7")+1;
            if(pos <= l)
            {
                pos = l;
            }
            // The character at pos is passed back inside the new text because AppendStr replaces
            // exactly one character. For 3+12 and abs(, pos is 2, so the 1 is replaced by abs(1,
            // giving 3+abs(12.
            AppendStr(str+String.valueOf(entry.charAt(pos)),pos);
        }
    }

    /**
     * function which appends string to the position in string specified
     * @param str
     * @param pos
     */
    private void AppendStr(String str,int pos)
    {
        // Replaces the single character at pos with str, so str must end with that character for
        // nothing to be lost. Both counters grow by the full length of str, and CntBracket updates
        // the bracket balance.
        etIOText.getText().replace(pos,pos+1,str);
        if(bButtonDot)
            iCntDgtPostDot+=str.length();
        if(bButtonOp)
            iCntDgtPostOp+=str.length();
        CntBracket(str);
    }

    /**
     * function which removes string with specified start and count(length)
     * @param start
     * @param count
     */
    private void RemoveStr(int start,int count)
    {
        etIOText.getText().replace(start,count+start,"");
    }

    /**
     * function which removes last occurrence of target string and replaces with specified string
     * @param target
     * @param replace
     */
    private void replaceLastStr(String target,String replace)
    {
        // Searches from the end, so only the most recent occurrence is changed: in (-3+(-12, the
        // (- before 12 is removed, leaving (-3+12.
        StringBuilder builder = new StringBuilder(getinput());
        int i =builder.lastIndexOf(target);
        // When the target is absent nothing changes, including the bracket balance.
        if (i != -1)
        {
            // The bracket balance is corrected once for the removed target and once for the
            // replacement, counting at most one bracket each.
            if(target.contains("("))
            {
                iCntBracket--;
            }
            else if(target.contains(")"))
            {
                iCntBracket++;
            }
            CntBracket(replace);
            builder.replace(i,target.length()+i,replace);
            // setinput goes through setText, so the watcher previews the new text.
            setinput(builder.toString() );
        }
    }

    /**
     * counts number of opening and closing brackets pushed
     * @param str
     */
    private void CntBracket(String str)
    {
        // Counts at most one bracket per string, and an opening bracket wins when both appear.
        // abs( adds one, ) removes one, and a string holding () would add one.
        if (str.contains("("))
        {
            iCntBracket++;
        }
        else if (str.contains(")"))
        {
            iCntBracket--;
        }
    }

    /**
     *     This function performs the bracketing operation
     */
    private void bracket()
    {
        // && binds tighter than ||, so this branch runs when there is no error, the entry is
        // non-empty, does not end in (, and has an open operand, or when it ends in a constant or
        // ). While brackets are open it closes one, so 2x(3 becomes 2x(3). With none open it
        // starts a new group after an implicit x, so (2+3) becomes (2+3)x(.
        if(!bStateError && !isEmpty() && !isEndsOpenBra() && bIsNumber || isEndsWithConstant() || isEndsCloseBra())
        {
            // iCntBracket is the open-minus-closed balance kept by append, AppendStr, delete and
            // replaceLastStr.
            if(iCntBracket != 0)
            {
                append(")");
                // Closing a bracket ends the trigonometric flag set by the function keys.
                if(bIsTrigonometry)
                {
                    bIsTrigonometry = false;
                }
            }
            else
                {
                if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
                {
                    append("x");
                }
                    append("(");
                }
            }
        else if(!isEmpty() && !isEndsWithOperator() && !isEndsOpenBra())
        {
            // Reached when the entry ends in something other than an operator, ( or ), but no
            // operand is flagged, as right after MR. A closing bracket is appended whatever the
            // balance.
            if(!isEmpty() && !isEndsOpenBra())
            {
                append(")");
            }
        }
        else
        {
            // Covers the empty entry, a trailing operator and a trailing (: a new group opens, so
            // 5+ becomes 5+(.
            if (isEndsCloseBra() || isEndsWithNumber() || isEndsWithConstant())
            {
                append("x");
            }
            append("(");
        }
    }


    /**
     * Checks if string ends with '('
     * @return
     */
    private boolean isEndsOpenBra()
    {
        // getinput inserts radix prefixes only before digits, never after the last character, so
        // these end tests match the raw entry in every mode.
        return getinput().endsWith("(");
    }

    /**
     * Checks if string ends with ')'
     * @return
     */
    private boolean isEndsCloseBra()
    {
        return getinput().endsWith(")");
    }

    /**
     * Checks if string ends with all arithmetic operators '\u00F7','x',"-","+"
     * @return
     */
    private boolean isEndsWithOperator()
    {
        // Only these four single-character signs count. ^, mod, << and the word operators of
        // programmer mode do not.
        return getinput().endsWith("\u00F7") || getinput().endsWith("x") || getinput().endsWith("-") || getinput().endsWith("+");
    }

    /**
     * Checks if string ends with number '0' to '9' or hex digit 'A' to 'F'
     * @return
     */
    private boolean isEndsWithNumber()
    {
        // Only uppercase A to F are tested, so in scientific mode a trailing exponent E also
        // counts as a number.
        return getinput().endsWith("0") || getinput().endsWith("1") || getinput().endsWith("2") ||
                getinput().endsWith("3") || getinput().endsWith("4") || getinput().endsWith("5") ||
                getinput().endsWith("6") || getinput().endsWith("7") || getinput().endsWith("8") || getinput().endsWith("9") ||
                getinput().endsWith("A") || getinput().endsWith("B") || getinput().endsWith("C") ||
                getinput().endsWith("D") || getinput().endsWith("E") || getinput().endsWith("F");
    }

    /**
     * Checks if string ends with constant i.e pi, euler's number, phi or random
     * @return
     */
    private boolean isEndsWithConstant()
    {
        // Constants are pi, e, phi and the "RANDUM" token. A digit typed after one gets an
        // implicit "x" in front. In programmer mode "e" is the hex digit.
        return getinput().endsWith("\u03C0") || (iCalModeSwitch != CAL_SW_MODE_PRO && getinput().endsWith("e")) || getinput().endsWith("\u03C6") ||getinput().endsWith("RANDUM");
    }

    /**
     * replaces the last string with selected string
     * @param str
     */
    private void replace(String str)
    {
        // Swaps the last character for str. Callers use it only when the entry ends in one of the
        // single-character operators, so 5x becomes 5+.
        etIOText.getText().replace(etIOText.length() - 1, etIOText.length(), str);
    }

    /**
     * Clear the function clears all the button pressed so far
     */
    private void clear()
    {
        // Resets the entry, preview, base lines, flags and counters, but keeps memory, mode, base
        // and width. Emptying the entry fires the watcher, whose calculate(false) does nothing on
        // empty input.
        bButtonDot =false;
        bButtonOp =false;
        bButtonRes = false;
        bIsNumber = false;
        bStateError = false;
        etIOText.getText().clear();
        tvResult.setText("");
        tvBinary.setText("");
        tvOctal.setText("");
        tvHexa.setText("");
        iCntDgtPostDot = 0;
        iCntDgtPostOp = 0;
        iCntBracket = 0;
    }

    /**
     * This function clears entry of all the digits after the operator added to the string
     */
    private void clearEntry()
    {
        bButtonDot =false;
        bIsNumber = false;
        // Deletes as many trailing characters as were typed since the last operator: after 12+345
        // the counter is 3, leaving 12+. Each delete() lowers the counter, which ends the loop.
        // With no operator pressed since clear the counter is 0 and nothing is removed.
        while(iCntDgtPostOp>0)
        {
            delete();
        }
        iCntDgtPostOp = 0;
        iCntDgtPostDot = 0;
    }

    /**
     * function which appends string
     * @param str
     */
    private void append(String str)
    {
        // Every token passes through here so the point and operator counters and the bracket
        // balance stay in step with the text. A counter grows only while its flag is set.
        etIOText.getText().append(str);
        if(bButtonDot)
            iCntDgtPostDot+=str.length();
        if(bButtonOp)
            iCntDgtPostOp+=str.length();
        CntBracket(str);
    }

    /**
     * backspace to delete digits
     */
    private void delete()
    {
        // On an empty entry this falls through to clear(), which resets all flags and counters.
        if(!isEmpty())
        {
            // The bracket balance is adjusted before the character goes, because the test reads
            // the character about to be removed: removing ( lowers the count, removing ) raises
            // it.
            if(isEndsOpenBra())
            {
                iCntBracket--;
            }
            else if(isEndsCloseBra())
            {
                iCntBracket++;
            }
            // Removing the point allows a new one in the same operand.
            if(etIOText.getText().toString().endsWith("."))
            {
                bButtonDot = false;
            }
            etIOText.getText().delete(etIOText.length() - 1, etIOText.length());
            // iCntDgtPostDot drops only while a point is active, while iCntDgtPostOp drops on
            // every delete.
            if(bButtonDot)
                iCntDgtPostDot--;
            iCntDgtPostOp--;
        }
        else
        {
            clear();
        }
    }

    private boolean isNumaricPro(String num)
    {
        // Matches exactly one hex digit in either case; getinput passes one character at a time.
        return Pattern.matches("[0-9a-fA-F]",num);
    }

    private String getinput()
    {
        // Outside programmer mode the entry is returned as typed. In programmer mode each run of
        // digit characters gets the base's mXparser literal prefix: h. for hex, o. for octal and
        // b. for binary, and none for decimal. In hex, 1F+A becomes h.1F+h.A.
        String rtn = etIOText.getText().toString();
        if(iCalModeSwitch == CAL_SW_MODE_PRO)
        {
            boolean isNum = true;
            for (int i = 0; i < rtn.length(); i++)
            {
                // Each character is tested on its own against the single-character pattern, so
                // letters A to F count as digits here in every radix. The A and d of the And
                // operator are skipped, so it stays whole for calculate to turn into @&.
                if (rtn.startsWith("And", i))
                {
                    // Together with the loop's own increment this moves past all three letters of
                    // And, and the following digit starts a new run, so hex 5And3 becomes
                    // h.5Andh.3.
                    i+=2;
                    isNum = true;
                }
                else if (isNumaricPro(rtn.substring(i, i + 1)))
                {
                    if (isNum)
                    {
                        if (iCalProModeBin == CAL_PRO_SW_MODE_HEX)
                        {
                            // i moves past the two inserted characters, so the loop continues
                            // after the digit just prefixed. isNum then blocks further prefixes
                            // until a non-digit ends the run.
                            rtn = rtn.substring(0, i) + "h." + rtn.substring(i, rtn.length());
                            i+=2;
                        }

                        else if (iCalProModeBin == CAL_PRO_SW_MODE_OCT )
                        {
                            rtn = rtn.substring(0, i) + "o." + rtn.substring(i, rtn.length());
                            i+=2;
                        }
                        else if (iCalProModeBin == CAL_PRO_SW_MODE_BIN )
                        {
                            rtn = rtn.substring(0, i) + "b." + rtn.substring(i, rtn.length());
                            i+=2;
                        }
                        isNum = false;
                    }
                }
                else
                {
                    // Any non-digit character, such as an operator or bracket, ends the run, so
                    // the next digit starts a new literal.
                    isNum = true;
                }
            }
        }
        return rtn;
    }

    private void setinput(String str)
    {
        // Goes through setText, so the watcher previews the new text.
        etIOText.setText(str);
    }

    private boolean isEmpty()
    {
        // Prefixes are added only in front of digits, so this is empty exactly when the entry is.
        return getinput().isEmpty();
    }

    private void setBtnTxtColor()
    {
        // Backspace and C turn red while the entry has text, CE while characters have been typed
        // since the last operator, and MC while memory is non-zero.
        if(!isEmpty())
        {
            btnBak.setTextColor(getResources().getColor(R.color.Red));
            btnC.setTextColor(getResources().getColor(R.color.Red));
        }
        else
            {
            btnBak.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            btnC.setTextColor(getResources().getColor(R.color.colorPrimaryText));
            }
        if(iCntDgtPostOp > 0)
        {
            btnCE.setTextColor(getResources().getColor(R.color.Red));
        }
        else
        {
            btnCE.setTextColor(getResources().getColor(R.color.colorPrimaryText));
        }
        if(memoryM != 0)
        {
            btnMC.setTextColor(getResources().getColor(R.color.Red));
        }
        else
        {
            btnMC.setTextColor(getResources().getColor(R.color.colorPrimaryText));
        }
    }

    /**
     * checks mode DEG or RAD
     */
    private void SetDegOrRadMode()
    {
        // mXparser's angle unit is a library-wide setting, so it is set again before each
        // scientific evaluation. An unknown code leaves the previous setting in place.
        if (iCalSciModeSwitch == CAL_SCI_SW_MODE_DEG)
        {
            mXparser.setDegreesMode();
        }
        else if(iCalSciModeSwitch == CAL_SCI_SW_MODE_RAD )
        {
            mXparser.setRadiansMode();
        }
    }

    private void SetKeymodeToggle()
    {
        // The toggle is forced off in every mode except scientific. In basic mode, a press on the
        // toggle is undone by this line within the same click, so the checked branch below is
        // reached only in scientific mode.
        if (iCalModeSwitch == CAL_SW_MODE_PRO || iCalModeSwitch == CAL_SW_MODE_BAS || iCalModeSwitch == CAL_SW_MODE_STA)
        {
            tBtnSelKeypad.setChecked(false);
        }
        if (iCalModeSwitch == CAL_SW_MODE_SCI || iCalModeSwitch == CAL_SW_MODE_BAS)
        {
            if (tBtnSelKeypad.isChecked())
            {
                btnSin.setText(R.string.cal_btn_sci_asin);
                btnCos.setText(R.string.cal_btn_sci_acos);
                btnTan.setText(R.string.cal_btn_sci_atan);
                btnSinh.setText(R.string.cal_btn_sci_asinh);
                btnCosh.setText(R.string.cal_btn_sci_acosh);
                btnTanh.setText(R.string.cal_btn_sci_atanh);
                btnCot.setText(R.string.cal_btn_sci_acot);
                btnSec.setText(R.string.cal_btn_sci_asec);
                btnCosec.setText(R.string.cal_btn_sci_acsc);
                btnCoth.setText(R.string.cal_btn_sci_acoth);
                btnSech.setText(R.string.cal_btn_sci_asech);
                btnCsch.setText(R.string.cal_btn_sci_acsch);

                btnLog.setText(R.string.cal_btn_sci_ex);
                btnLog10.setText(R.string.cal_btn_sci_10x);
                btnLog2.setText(R.string.cal_btn_sci_2x);
                btnCeil.setText(R.string.cal_btn_sci_floor);
                btnPer.setText(R.string.cal_btn_op_fact);
                btnSqrt.setText(R.string.cal_btn_sci_c_pi);
                btnXpY.setText(R.string.cal_btn_sci_c_e);
                btnInv.setText(R.string.cal_btn_sci_c_g);
                btnMod.setText(R.string.cal_btn_oth_rand);
            }
            else
            {
                btnSin.setText(R.string.cal_btn_sci_sin);
                btnCos.setText(R.string.cal_btn_sci_cos);
                btnTan.setText(R.string.cal_btn_sci_tan);
                btnSinh.setText(R.string.cal_btn_sci_sinh);
                btnCosh.setText(R.string.cal_btn_sci_cosh);
                btnTanh.setText(R.string.cal_btn_sci_tanh);
                btnCot.setText(R.string.cal_btn_sci_cot);
                btnSec.setText(R.string.cal_btn_sci_sec);
                btnCosec.setText(R.string.cal_btn_sci_csc);
                btnCoth.setText(R.string.cal_btn_sci_coth);
                btnSech.setText(R.string.cal_btn_sci_sech);
                btnCsch.setText(R.string.cal_btn_sci_csch);

                btnLog.setText(R.string.cal_btn_sci_ln);
                btnLog10.setText(R.string.cal_btn_sci_log10);
                btnLog2.setText(R.string.cal_btn_sci_log2);
                btnCeil.setText(R.string.cal_btn_sci_ceil);
                btnPer.setText(R.string.cal_btn_op_per);
                btnSqrt.setText(R.string.cal_btn_oth_sqrt);
                btnXpY.setText(R.string.cal_btn_oth_xry);
                btnInv.setText(R.string.cal_btn_oth_inv);
                btnMod.setText(R.string.cal_btn_op_mod);
            }
            // These keys keep the same label whatever the toggle state.
            btnExp.setText(R.string.cal_btn_oth_exp);
            btnAbs.setText(R.string.cal_btn_sci_abs);

            btnBra.setText(R.string.cal_btn_oth_bra);
            btnDiv.setText(R.string.cal_btn_op_div);
            btnMul.setText(R.string.cal_btn_op_mul);
            btnSub.setText(R.string.cal_btn_op_sub);
            btnAdd.setText(R.string.cal_btn_op_add);
            btnRes.setText(R.string.cal_btn_op_equ);
        }
        else if(iCalModeSwitch==CAL_SW_MODE_PRO)
        {
                // Programmer labels turn the trigonometric and log keys into rotate, shift and
                // bitwise keys, and give the six keys that double as A to F those letters,
                // matching the programmer branches in onClick.
                btnSin.setText(R.string.cal_btn_pro_op_RoR);
                btnCos.setText(R.string.cal_btn_pro_op_Rsh);
                btnTan.setText(R.string.cal_btn_pro_op_Rshby1);
                btnSinh.setText(R.string.cal_btn_pro_op_And);
                btnCosh.setText(R.string.cal_btn_pro_op_Xor);
                btnTanh.setText(R.string.cal_btn_pro_op_Comp);

                btnLog.setText(R.string.cal_btn_pro_op_RoL);
                btnLog10.setText(R.string.cal_btn_pro_op_Lsh);
                btnLog2.setText(R.string.cal_btn_pro_op_Lshby1);
                btnCeil.setText(R.string.cal_btn_pro_op_Not);
                btnAbs.setText(R.string.cal_btn_pro_op_Or);

                btnInv.setText(R.string.cal_btn_pro_num_A);
                btnXpY.setText(R.string.cal_btn_pro_num_B);
                btnSqrt.setText(R.string.cal_btn_pro_num_C);
                btnPer.setText(R.string.cal_btn_pro_num_D);
                btnMod.setText(R.string.cal_btn_pro_num_E);
                btnExp.setText(R.string.cal_btn_pro_num_F);
                btnBra.setText(R.string.cal_btn_oth_bra);
                btnDiv.setText(R.string.cal_btn_op_div);
                btnMul.setText(R.string.cal_btn_op_mul);
                btnSub.setText(R.string.cal_btn_op_sub);
                btnAdd.setText(R.string.cal_btn_op_add);
                btnRes.setText(R.string.cal_btn_op_equ);
        }
        else if(iCalModeSwitch==CAL_SW_MODE_STA)
        {
                {
                // Statistics labels follow the functions onClick wraps around the list. The tanh
                // and csch keys get empty labels.
                btnCot.setText(R.string.cal_btn_sta_min);
                btnSec.setText(R.string.cal_btn_sta_ConFrac);
                btnCosec.setText(R.string.cal_btn_sta_gcd);
                btnCoth.setText(R.string.cal_btn_sta_add);
                btnSech.setText(R.string.cal_btn_sta_var);
                btnCsch.setText("");

                btnSin.setText(R.string.cal_btn_sta_max);
                btnCos.setText(R.string.cal_btn_sta_ConPol);
                btnTan.setText(R.string.cal_btn_sta_lcm);
                btnSinh.setText(R.string.cal_btn_sta_multi);
                btnCosh.setText(R.string.cal_btn_sta_std);
                btnTanh.setText("");

                btnLog.setText(R.string.cal_btn_sta_median);
                btnLog10.setText(R.string.cal_btn_sta_mean);
                btnLog2.setText(R.string.cal_btn_sta_mode);
                btnCeil.setText(R.string.cal_btn_sta_avg);
                btnAbs.setText(R.string.cal_btn_sta_rlist);

                // = is relabelled because in this mode it appends to the list instead of
                // evaluating.
                btnRes.setText(R.string.cal_btn_sta_append);
            }
        }
    }

    /**
     * This function does the calculation of the input string
     */
    private void calculate(boolean bResult)
    {
        // input carries the radix prefixes from getinput, while the checks below test the entry
        // through isEmpty and isEndsWithOperator. An empty entry or a trailing operator is
        // reported only when bResult is true; a preview of such input does nothing.
        String input = getinput();
        try
        {
            if (!isEmpty() && !isEndsWithOperator())
            {
                // Statistics input skips these rewrites. The list functions max( and mode( contain
                // x and mod, which the first rewrites would turn into operators.
                if(iCalModeSwitch!=CAL_SW_MODE_STA)
                {
                    // Display symbols are rewritten to mXparser syntax: x to *, ÷ to /, √ to sqrt,
                    // π to pi, φ to [phi], mod to #, RANDUM to [nat], and the programmer words to
                    // @-prefixed bitwise operators. The x pass matches lowercase only, so the X of
                    // Xor survives it.
                    if(input.contains("x"))
                        input = input.replaceAll("x","*");
                    if(input.contains("\u00F7"))
                        input = input.replaceAll("\u00F7","/");
                    if(input.contains("\u221A"))
                        input = input.replaceAll("\u221A","sqrt");
                    if(input.contains("\u03C0"))
                        input = input.replaceAll("\u03C0","pi");
                    if(input.contains("\u03C6"))
                        input = input.replaceAll("\u03C6","[phi]");
                    if(input.contains("mod"))
                        input = input.replaceAll("mod","#");
                    if(input.contains("RANDUM"))
                        input = input.replaceAll("RANDUM","[nat]");
                    if(input.contains("RoR"))
                        input = input.replaceAll("RoR","@>>1");
                    if(input.contains("RoL"))
                        input = input.replaceAll("RoL","@<<1");
                    if(input.contains(">>"))
                        input = input.replaceAll(">>","@>>");
                    if(input.contains("<<"))
                        input = input.replaceAll("<<","@<<");
                    // Rsh and Lsh expand after the >> and << passes, so the @>> and @<< they
                    // produce are not prefixed a second time.
                    if(input.contains("Rsh"))
                        input = input.replaceAll("Rsh","@>>1");
                    if(input.contains("Lsh"))
                        input = input.replaceAll("Lsh","@<<1");
                    // Xor is spelled with a lowercase o, so the Or pass below does not touch it.
                    if(input.contains("And"))
                        input = input.replaceAll("And","@&");
                    if(input.contains("~"))
                        input = input.replaceAll("~","@~");
                    if(input.contains("Or"))
                        input = input.replaceAll("Or","@|");
                    if(input.contains("Xor"))
                        input = input.replaceAll("Xor","@^");
                }

                Expression e = null;
                if(iCalModeSwitch == CAL_SW_MODE_SCI)
                {
                    SetDegOrRadMode();
                }
                // Rotation within the chosen width is built from shifts: (x >> 1) | (x << (bits -
                // 1)) for a right rotate, since -1 @& n is n itself when -1 has every bit set. In
                // 8-bit width, 5 gives 2 | 640 = 642, and the byte cast keeps 0x82, binary
                // 10000010, which is 00000101 rotated.
                if(bRoL || bRoR)
                {
                    int bits=0;
                    // bits stays 0 for an unknown width code.
                    if(iCalProModeByte==CAL_PRO_SW_MODE_QWORD)
                       bits=64;
                    else  if(iCalProModeByte==CAL_PRO_SW_MODE_DWORD)
                        bits=32;
                    else  if(iCalProModeByte==CAL_PRO_SW_MODE_WORD)
                        bits=16;
                    else  if(iCalProModeByte==CAL_PRO_SW_MODE_BYTE)
                        bits=8;
                    if(bRoR)
                    {
                        bRoR=false;
                        // The whole input becomes an argument expression, so the rotate acts on
                        // its value, not on its text.
                        Argument argInput = new Argument("argInput",input);
                        Argument argBits = new Argument("argBits", bits);
                        Argument argShift = new Argument("argShift", 1);
                        e = new Expression("(argInput@>>argShift)@|(argInput@<<(-1@&(argBits-argShift)))", argInput, argBits, argShift);
                    }
                    else  if(bRoL)
                    {
                        bRoL=false;
                        Argument argInput = new Argument("argInput",input);
                        Argument argBits = new Argument("argBits", bits);
                        Argument argShift = new Argument("argShift", 1);
                        e = new Expression("(argInput@<<argShift)@|(argInput@>>(-1@&(argBits-argShift)))", argInput, argBits, argShift);
                    }
                }
                else
                {
                    e = new Expression(input);
                }
                // Programmer results are narrowed to the chosen width by a Java cast, so they
                // wrap: 300 in byte width becomes 44, and 40000 in word width becomes -25536. A
                // NaN from an expression mXparser cannot evaluate casts to 0. DisplayOtherNumaric
                // then fills the base lines and, for a result, rewrites the entry in the current
                // base.
                if(iCalModeSwitch == CAL_SW_MODE_PRO)
                {
                    if(iCalProModeByte==CAL_PRO_SW_MODE_BYTE)
                    {
                        // The cast goes through int: the double is truncated toward zero and
                        // clipped to the int range, then its low 8 bits are kept, so 3.9 gives 3.
                        byte display = (byte) e.calculate();
                        if(bResult)
                        {
                            // Each setText on the entry also fires the watcher, which previews the
                            // text just written before this method continues.
                            if(display == (long)display)
                                etIOText.setText(String.valueOf((long) display));
                            else
                            {
                                etIOText.setText(String.valueOf(display));
                            }
                        }
                        else
                        {
                            if(display == (long)display)
                                tvResult.setText(String.valueOf((long) display));
                            else if(!Double.isNaN(display))
                                tvResult.setText(String.valueOf(display));
                        }
                        // The narrowed value is widened back to long for the base lines, so a byte
                        // -6 reaches them as -6.
                        DisplayOtherNumaric(display, bResult);

                    }
                    else if(iCalProModeByte==CAL_PRO_SW_MODE_WORD)
                    {
                        short display = (short) e.calculate();
                        if(bResult)
                        {
                            if(display == (long)display)
                                etIOText.setText(String.valueOf((long) display));
                            else
                            {
                                etIOText.setText(String.valueOf(display));
                            }
                        }
                        else
                        {
                            if(display == (long)display)
                                tvResult.setText(String.valueOf((long) display));
                            else if(!Double.isNaN(display))
                                tvResult.setText(String.valueOf(display));
                        }
                        DisplayOtherNumaric(display, bResult);
                    }
                    else if(iCalProModeByte==CAL_PRO_SW_MODE_DWORD)
                    {
                        int display = (int) e.calculate();
                        if(bResult)
                        {
                            if(display == (long)display)
                                etIOText.setText(String.valueOf((long) display));
                            else
                            {
                                etIOText.setText(String.valueOf(display));
                            }
                        }
                        else
                        {
                            if(display == (long)display)
                                tvResult.setText(String.valueOf((long) display));
                            else if(!Double.isNaN(display))
                                tvResult.setText(String.valueOf(display));
                        }
                        DisplayOtherNumaric(display, bResult);
                    }
                    else if(iCalProModeByte==CAL_PRO_SW_MODE_QWORD)
                    {
                        // The long cast clips doubles beyond the long range to its minimum or
                        // maximum instead of wrapping.
                        long display = (long) e.calculate();
                        if(bResult)
                        {
                            if(display == (long)display)
                                etIOText.setText(String.valueOf((long) display));
                            else
                            {
                                etIOText.setText(String.valueOf(display));
                            }
                        }
                        else
                        {
                            if(display == (long)display)
                                tvResult.setText(String.valueOf((long) display));
                            else if(!Double.isNaN(display))
                                tvResult.setText(String.valueOf(display));
                        }
                        DisplayOtherNumaric(display, bResult);
                    }
                }
                else
                {
                    // Outside programmer mode the double is shown as an int when it is whole and
                    // fits an int, so 6.0 prints as 6. A whole value beyond the int range, such as
                    // 10000000000, fails the (int) round trip and prints as 1.0E10. NaN, which
                    // (int) turns into 0, fails the comparison and is handled by the isNaN tests.
                    double display = e.calculate();
                    if(bResult)
                    {
                        if(display == (int)display)
                            etIOText.setText(String.valueOf((int) display));
                        else if (!Double.isNaN(display))
                        {
                            etIOText.setText(String.valueOf(display));
                            // setText has already fired the watcher's preview, so clearing
                            // tvResult here leaves the preview line empty after a fractional
                            // result, while a whole result keeps its preview. Statistics mode
                            // keeps its list.
                            if (iCalModeSwitch != CAL_SW_MODE_STA)
                            {
                                    tvResult.setText("");
                            }
                        } else
                        {
                            // A NaN result on = replaces the entry with Error!!! and raises a
                            // toast.
                            etIOText.setText("Error!!!");
                            if (iCalModeSwitch != CAL_SW_MODE_STA)
                            {
                                    tvResult.setText("");
                            }
                            displayExceptionMessage("Error!!! in input", false, true);
                        }
                    }
                    else
                    {
                        // On the preview path statistics mode leaves tvResult alone because it
                        // holds the list, and a NaN preview leaves the previous preview text in
                        // place.
                        if(display == (int)display)
                        {
                            if (iCalModeSwitch != CAL_SW_MODE_STA)
                            {
                                tvResult.setText(String.valueOf((int) display));
                            }
                        }
                        else if(!Double.isNaN(display))
                        {
                            if (iCalModeSwitch != CAL_SW_MODE_STA)
                            {
                                tvResult.setText(String.valueOf(display));
                            }
                        }
                    }
                }

            }
            else if(bResult && isEndsWithOperator())
            {
                // These two messages appear only for =; the preview never reports them.
                displayExceptionMessage(" Invalid Input format",false, true);
                bStateError = true;
            }
            else if(bResult && isEmpty())
            {
                displayExceptionMessage(" No input",false, true);
                bStateError = true;
            }
        }
        catch (ArithmeticException e)
        {
            // An ArithmeticException also writes its message into the entry in red, while other
            // exceptions only raise a toast. Both mark the error and clear bIsNumber, and a
            // failure during a preview stays silent.
            bStateError = true;
            bIsNumber = false;
            e.printStackTrace();
            if(bResult)
            {
                displayExceptionMessage(e.getMessage(),true, true);
            }
        }
        catch (Exception e)
        {
            bStateError = true;
            bIsNumber = false;
            e.printStackTrace();
            if (bResult)
            {
                displayExceptionMessage(e.getMessage() != null ? e.getMessage() : "!!! Input Error !!! ", false, true);
            }
        }
    }

    /**
     * Implements the conversion of one number to another format i.e. binary,octal,hexa
     * @param val
     * @param bEdtTxt
     */
    private void DisplayOtherNumaric(long val, boolean bEdtTxt)
    {
        // Each width pads the binary, octal, decimal and hex lines to a fixed digit count: 64-bit
        // gives 64, 22, 19 and 16 digits; 32-bit gives 32, 11, 10 and 8; 16-bit gives 16, 6, 5 and
        // 4; 8-bit gives 8, 3, 3 and 2.
        if(iCalProModeByte==CAL_PRO_SW_MODE_QWORD)
        {
            // Left-pad the binary form with zeros to the full word width. For example, 5 becomes
            // 61 zeros followed by "101". A negative value shows its two's-complement bits in the
            // binary, octal and hex lines of every word size, so -6 ends in "1010".
            tvBinary.setText(String.format("%64s",Long.toBinaryString(val)).replace(' ','0'));
            StringBuilder builder = new StringBuilder( tvBinary.getText().toString().replace(" ", "").replaceAll("\n",""));
            // Separators go after every group of four digits; starting at 4 and stepping by 5
            // accounts for the separator just inserted. The eighth separator, at index 39, becomes
            // a line break when the layout has layout_default, splitting 64 bits into two lines of
            // 32.
            for (int i = 4; i < builder.length(); i+=5)
            {
                if(i==39 && findViewById(R.id.layout_default) != null)
                {
                    builder.insert(i, "\n");
                }
                else
                {
                    builder.insert(i, " ");
                }
            }
            tvBinary.setText("bin:"+builder.toString());
            tvOctal.setText(String.format("oct:%22s",Long.toOctalString(val)).replace(' ','0'));
            // %019d counts a minus sign in the width, so -6 shows as dec:-000000000000000006.
            tvResult.setText(String.format(Locale.US,"dec:%019d",val));
            tvHexa.setText(String.format("hex:%16s",Long.toHexString(val)).replace(' ','0'));
        }
        else  if(iCalProModeByte==CAL_PRO_SW_MODE_DWORD)
        {
            // The mask with 0xFFFFFFFFL keeps the low 32 bits, so -6 is converted as 4294967290
            // and the hex line reads fffffffa. The decimal line uses the unmasked value and keeps
            // the sign: dec:-000000006.
            tvBinary.setText(String.format("%32s",Long.toBinaryString(val & 0xFFFFFFFFL)).replace(' ','0'));
            StringBuilder builder = new StringBuilder( tvBinary.getText().toString().replace(" ", "").replaceAll("\n",""));
            for (int i = 4; i < builder.length(); i+=5)
            {
                builder.insert(i, " ");
            }
            tvBinary.setText("bin:"+builder.toString());
            tvOctal.setText(String.format("oct:%11s",Long.toOctalString(val & 0xFFFFFFFFL)).replace(' ','0'));
            tvResult.setText(String.format(Locale.US,"dec:%010d",val));
            tvHexa.setText(String.format("hex:%8s",Long.toHexString(val & 0xFFFFFFFFL)).replace(' ','0'));
        }
        else if(iCalProModeByte==CAL_PRO_SW_MODE_WORD)
        {
            // 0xFFFF is an int literal widened to long for the mask, so -6 is converted as 65530,
            // giving hex fffa and octal 177772.
            tvBinary.setText(String.format("%16s",Long.toBinaryString(val & 0xFFFF)).replace(' ','0'));
            StringBuilder builder = new StringBuilder( tvBinary.getText().toString().replace(" ", "").replaceAll("\n",""));
            for (int i = 4; i < builder.length(); i+=5)
            {
                builder.insert(i, " ");
            }
            tvBinary.setText("bin:"+builder.toString());
            tvOctal.setText(String.format("oct:%6s",Long.toOctalString(val & 0xFFFF)).replace(' ','0'));
            tvResult.setText(String.format(Locale.US,"dec:%05d",val));
            tvHexa.setText(String.format("hex:%4s",Long.toHexString(val & 0xFFFF)).replace(' ','0'));
        }
        else  if(iCalProModeByte==CAL_PRO_SW_MODE_BYTE)
        {
            // Likewise 0xFF gives 250 for -6: binary 1111 1010, octal 372, hex fa.
            tvBinary.setText(String.format("%8s",Long.toBinaryString(val & 0xFF)).replace(' ','0'));
            StringBuilder builder = new StringBuilder( tvBinary.getText().toString().replace(" ", "").replaceAll("\n",""));
            for (int i = 4; i < builder.length(); i+=5)
            {
                builder.insert(i, " ");
            }
            tvBinary.setText("bin:"+builder.toString());
            tvOctal.setText(String.format("oct:%3s",Long.toOctalString(val & 0xFF)).replace(' ','0'));
            tvResult.setText(String.format(Locale.US,"dec:%03d",val));
            tvHexa.setText(String.format("hex:%2s",Long.toHexString(val & 0xFF)).replace(' ','0'));
        }
        // For a result the entry is rewritten in the current base with Long.toString, which writes
        // a sign and lowercase letters. So -6 in hex is written as -6 rather than the masked form
        // on the hex line, and 255 is written as ff.
        if (bEdtTxt)
        {
            if(iCalProModeBin==CAL_PRO_SW_MODE_HEX)
            {
                etIOText.setText(Long.toString(val,16));
            }
            else if(iCalProModeBin==CAL_PRO_SW_MODE_OCT)
            {
                etIOText.setText(Long.toString(val,8));
            }
            else if(iCalProModeBin==CAL_PRO_SW_MODE_DEC)
            {
                etIOText.setText(Long.toString(val,10));
            }
            else if(iCalProModeBin==CAL_PRO_SW_MODE_BIN)
            {
                etIOText.setText(Long.toString(val,2));
            }
        }
    }

    private void storeHistory(boolean bSetResult)
    {
        getinput();
        getinput();
    }

    /**
     * Resets the notification label and shows the memory marker when memory is set
     */
    private void displayScreenNotification()
    {
        // The label is rebuilt on every redraw: three spaces, followed by three more spaces and
        // MEM while memory is non-zero.
        tvNotification.setText("");
        tvNotification.setTextColor(getResources().getColor(R.color.Black));
        appendScreenNotification("   ");

        if(memoryM == 0.0)
        {
        }
        else
        {
            appendScreenNotification("   MEM");
        }
    }

    /**
     * function which appends text to the notification label
     * @param str
     */
    private void appendScreenNotification(String str)
    {
        tvNotification.append(str);
        // Any appended text switches the label to the accent colour.
        tvNotification.setTextColor(getResources().getColor(R.color.colorAccent));
    }


    /**
     * Displays the error message in the input field and/or as a toast
     */
    private void displayExceptionMessage(String errorMessage, boolean setError, boolean setToast)
    {
        // Writing into the entry fires the watcher like any other edit. onClick resets the red
        // colour at the start of the next press.
        if(setError)
        {
            etIOText.setText("Error!!! " + errorMessage);
            etIOText.setTextColor(getResources().getColor(R.color.Red));
        }

        if(setToast)
        {
            Toast.makeText(this, "Error!!! " + errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
    //rotate left
    long RoL(long value, long shift)
    {
        // Rotates a 64-bit value left by shift bits; shift is expected in the range 0 to 63.
        return (value>>(64-shift))|(value<<shift);
    }
    //rotate right
    long RoR(long value, long shift)
    {
        // Rotates a 64-bit value right by shift bits; shift is expected in the range 0 to 63.
        return (value<<(64-shift))|(value>>shift);
    }
}
