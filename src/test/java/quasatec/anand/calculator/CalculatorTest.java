/*
 * Drives the calculator activity under Robolectric and asserts on what the screen shows. It
 * resolves each view id from its resource name, clicks the ids in the order given as a
 * space-separated string, and then checks text, visibility, enabled state, colour and the latest
 * toast. The @Before method builds a fresh activity for every test. The mode constants are key
 * sequences counted from Basic mode, so they reach their mode only when pressed from Basic. The
 * recreation tests call controller.recreate() to check what state survives a configuration change.
 */
package quasatec.anand.calculator;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Presses keys on the real activity with its real layout and reads what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest
{
    /**
     * Each mode press steps Basic → Scientific → Programmer → Statistics → Basic, as the
     * mode-cycling test asserts, so one, two and three presses from the start reach these modes.
     */
    private static final String SCIENTIFIC = "btnOpt1";
    private static final String PROGRAMMER = "btnOpt1 btnOpt1";
    private static final String STATISTICS = "btnOpt1 btnOpt1 btnOpt1";
    /**
     * In Programmer mode btnOpt2 cycles the radix: one press gives OCT, three give HEX and a
     * fourth gives DEC, as the radix tests assert.
     */
    private static final String HEX = PROGRAMMER + " btnOpt2 btnOpt2 btnOpt2";

    /**
     * Rebuilt before every test. recreate() keeps this controller but swaps the activity, which is
     * why view() reads controller.get() again on each call.
     */
    private ActivityController<Calculator> controller;

    @Before
    public void startCalculator()
    {
        // setup() takes the activity through create, start and resume, so its layout is attached
        // and its views respond to clicks.
        controller = Robolectric.buildActivity(Calculator.class).setup();
    }

    private View view(String name)
    {
        Calculator calculator = controller.get();
        // Looks the id up by resource name at run time. An unknown name yields 0, so no view is
        // found and the test fails with an exception instead of skipping the key.
        return calculator.findViewById(calculator.getResources().getIdentifier(name, "id", calculator.getPackageName()));
    }

    private String text(String name)
    {
        return ((TextView) view(name)).getText().toString();
    }

    private void press(String keys)
    {
        // Splits on single spaces, so keys must be joined by exactly one space. An empty piece
        // would be looked up as a view name and fail.
        for (String key : keys.split(" "))
            view(key).performClick();
    }

    /** Presses the keys and returns the entry. */
    private String entry(String keys)
    {
        press(keys);
        return text("etIOText");
    }

    private int colour(String name)
    {
        return ((TextView) view(name)).getCurrentTextColor();
    }

    private int resourceColour(int id)
    {
        // Compares against the resource colour rather than a literal, so the assertions follow the
        // theme values.
        return controller.get().getResources().getColor(id);
    }

    @Test
    public void startsInBasicModeWithTheScientificRowsHidden()
    {
        assertEquals("Basic", text("btnOpt1"));
        assertEquals(View.INVISIBLE, view("btnOpt2").getVisibility());
        assertEquals(View.INVISIBLE, view("btnOpt3").getVisibility());
        assertEquals(View.GONE, view("llRow9").getVisibility());
        assertEquals(View.GONE, view("llRow7").getVisibility());
        assertEquals(View.VISIBLE, view("btn7").getVisibility());
        assertEquals("", text("etIOText"));
    }

    @Test
    public void arithmeticPreviewsAndGivesResults()
    {
        // The result field previews 12+3 = 15 before equals. After the result 3.5, pressing +
        // continues from it (3.5+1 = 4.5), while a digit starts a fresh entry. A second operator
        // replaces the first, so 5+÷ shows 5÷.
        press("btn1 btn2 btnAdd btn3");
        assertEquals("15", text("tvResult"));
        assertEquals("15", entry("btnRes"));
        assertEquals("4", entry("btn4"));
        assertEquals("3.5", entry("btnC btn7 btnDiv btn2 btnRes"));
        assertEquals("4.5", entry("btnAdd btn1 btnRes"));
        assertEquals("5\u00F7", entry("btnC btn5 btnAdd btnDiv"));
    }

    @Test
    public void bakCeAndCEdit()
    {
        // Backspace drops one character, CE removes the operand after the last operator (345 from
        // 12+345), and C empties both the entry and the preview.
        assertEquals("1", entry("btn1 btn2 btnBak"));
        assertEquals("12+", entry("btn2 btnAdd btn3 btn4 btn5 btnCE"));
        assertEquals("", entry("btnC"));
        assertEquals("", text("tvResult"));
    }

    @Test
    public void bracketsAndSign()
    {
        // One bracket key both opens and closes: (2+3)x4 = 20, and 2( implies 2x(3+1) = 8. The
        // sign key wraps the last operand as (-4, a second press restores 3+4, and the bracket key
        // closes it to give 3+(-4) = -1.
        assertEquals("20", entry("btnBra btn2 btnAdd btn3 btnBra btnMul btn4 btnRes"));
        assertEquals("8", entry("btnC btn2 btnBra btn3 btnAdd btn1 btnBra btnRes"));
        assertEquals("3+(-4", entry("btnC btn3 btnAdd btn4 btnSign"));
        assertEquals("-1", entry("btnBra btnRes"));
        assertEquals("3+4", entry("btnC btn3 btnAdd btn4 btnSign btnSign"));
    }

    @Test
    public void memoryAddsRecallsSubtractsAndClears()
    {
        // The add toast shows 5.0. The subtract toast shows 4.0, which is the memory total 5 − 1,
        // not the subtracted 1. MC restores the button colour, and a recall in hex shows 255 as
        // ff.
        press("btn5 btnRes btnMAdd");
        assertEquals("5.0 is added to Memory", ShadowToast.getTextOfLatestToast());
        assertTrue(text("tvNotification").contains("MEM"));
        assertEquals(resourceColour(R.color.Red), colour("btnMC"));
        assertEquals("7", entry("btnC btn2 btnAdd btnMR btnRes"));
        press("btnC btn1 btnRes btnMSub");
        assertEquals("4.0 is subtracted from Memory", ShadowToast.getTextOfLatestToast());
        press("btnMC");
        assertEquals("Memory cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(text("tvNotification").contains("MEM"));
        assertEquals(resourceColour(R.color.colorPrimaryText), colour("btnMC"));
        press(HEX + " btnExp btnExp btnMAdd");
        assertEquals("255.0 is added to Memory", ShadowToast.getTextOfLatestToast());
        assertEquals("ff", entry("btnC btnMR"));
    }

    @Test
    public void basicModeKeys()
    {
        // 50% gives 0.5, √(9) gives 3, 2^3 gives 8, the inverse key gives 1/4 = 0.25, 7 mod 3
        // gives 1, and 2 exp 3 gives 2×10³ = 2000.
        assertEquals("0.5", entry("btn5 btn0 btnPer btnRes"));
        assertEquals("3", entry("btnC btnSqrt btn9 btnBra btnRes"));
        assertEquals("8", entry("btnC btn2 btnXpY btn3 btnRes"));
        assertEquals("0.25", entry("btnC btn4 btnInv btnRes"));
        assertEquals("1", entry("btnC btn7 btnMod btn3 btnRes"));
        assertEquals("2000", entry("btnC btn2 btnExp btn3 btnRes"));
    }

    @Test
    public void modeKeyCyclesModesAndClearsTheEntry()
    {
        // The first switch keeps the entry 5, but the switch to Programmer clears it. Statistics
        // disables btnAdd and relabels btnSin, and returning to Basic enables btnAdd again.
        assertEquals("5", entry("btn5 btnOpt1"));
        assertEquals("Scientific", text("btnOpt1"));
        assertEquals("RAD", text("btnOpt2"));
        assertEquals(View.VISIBLE, view("llRow9").getVisibility());
        assertEquals("", entry("btnOpt1"));
        assertEquals("Programmer", text("btnOpt1"));
        assertEquals("QWORD", text("btnOpt3"));
        assertEquals(View.GONE, view("llRow9").getVisibility());
        assertEquals("A", text("btnInv"));
        press("btnOpt1");
        assertEquals("Statistics", text("btnOpt1"));
        assertEquals("max", text("btnSin"));
        assertFalse(view("btnAdd").isEnabled());
        press("btnOpt1");
        assertEquals("Basic", text("btnOpt1"));
        assertEquals(View.GONE, view("llRow8").getVisibility());
        assertTrue(view("btnAdd").isEnabled());
    }

    @Test
    public void scientificFunctionsAnglesAndTheSecondKeypad()
    {
        // One angle press gives DEG, so sin(30) = 0.5, 2+abs(3) = 5 and log2(8) = 3. After the
        // keypad toggle the expected values match asec(2) = 60 and acsc(2) = 30 in degrees, 10² =
        // 100, 5! = 120 and floor(2.7) = 2, and the √ key enters π.
        press(SCIENTIFIC + " btnOpt2");
        assertEquals("DEG", text("btnOpt2"));
        assertEquals("0.5", entry("btnSin btn3 btn0 btnBra btnRes"));
        assertEquals("2+abs(3)", entry("btnC btn2 btnAdd btn3 btnAbs"));
        assertEquals("5", entry("btnRes"));
        assertEquals("3", entry("btnC btnLog2 btn8 btnBra btnRes"));
        press("tBtnSelKeypad");
        assertEquals("asec", text("btnSec"));
        assertEquals("60", entry("btnC btnSec btn2 btnBra btnRes"));
        assertEquals("30", entry("btnC btnCsc btn2 btnBra btnRes"));
        assertEquals("100", entry("btnC btnLog10 btn2 btnRes"));
        assertEquals("120", entry("btnC btn5 btnPer btnRes"));
        assertEquals("2", entry("btnC btn2 btnDot btn7 btnCeil btnRes"));
        assertEquals("3.141592653589793", entry("btnC btnSqrt btnRes"));
    }

    @Test
    public void programmerModeInEveryRadix()
    {
        // In HEX, btnExp enters f. The expected values fit bitwise keys: f AND a = a, and NOT 5 =
        // -6, shown as fffffffffffffffa in 64 bits. In DEC, where btnExp is disabled, they fit 5
        // OR 2 = 7, 5 XOR 3 = 6, 5<<2 = 20 and 5>>1 = 2.
        press(HEX);
        assertEquals("HEX", text("btnOpt2"));
        assertTrue(view("btnExp").isEnabled());
        assertEquals("a", entry("btnExp btnSinh btnInv btnRes"));
        assertEquals("hex:000000000000000a", text("tvHexa"));
        assertEquals("-6", entry("btnC btn5 btnTanh"));
        assertEquals("hex:fffffffffffffffa", text("tvHexa"));
        assertEquals("dec:-000000000000000006", text("tvResult"));
        assertEquals("1", entry("btnC btn1 btn2 btnBak"));
        assertEquals("4", entry("btnC btn5 btnAdd btnSub btn1 btnRes"));
        assertEquals("5+", entry("btnC btn5 btnAdd btn1 btn2 btnCE"));
        press("btnOpt2");
        assertEquals("DEC", text("btnOpt2"));
        assertFalse(view("btnExp").isEnabled());
        assertEquals("7", entry("btnC btn5 btnAbs btn2 btnRes"));
        assertEquals("6", entry("btnC btn5 btnCosh btn3 btnRes"));
        assertEquals("20", entry("btnC btn5 btnLog10 btn2 btnRes"));
        assertEquals("2", entry("btnC btn5 btnTan"));
    }

    @Test
    public void statisticsKeysWorkOnTheList()
    {
        // Each equals press appends the entry to the list and clears the entry, giving 1,-4,2,2.
        // The expected values fit max 2, min -4, mean 1/4 = 0.25, median (1+2)/2 = 1.5, mode 2,
        // sum 1, product -16, count 4 and sample variance 24.75/3 = 8.25.
        press(STATISTICS + " btn1 btnRes btn4 btnSign btnRes btn2 btnRes btn2 btnRes");
        assertEquals("1,-4,2,2", text("tvResult"));
        assertEquals("", text("etIOText"));
        assertEquals("2", entry("btnSin"));
        assertEquals("-4", entry("btnCot"));
        assertEquals("0.25", entry("btnLog10"));
        assertEquals("1.5", entry("btnLog"));
        assertEquals("2", entry("btnLog2"));
        assertEquals("1", entry("btnCoth"));
        assertEquals("-16", entry("btnSinh"));
        assertEquals("4", entry("btnCeil"));
        assertEquals("8.25", entry("btnSech"));
    }

    @Test
    public void errorsAreReported()
    {
        // Equals with no input, or with a trailing operator, only raises a toast and leaves the
        // entry as it was. 0÷0, or a statistic of an empty list, puts Error!!! in the entry.
        press("btnRes");
        assertEquals("Error!!!  No input", ShadowToast.getTextOfLatestToast());
        assertEquals("5+", entry("btn5 btnAdd btnRes"));
        assertEquals("Error!!!  Invalid Input format", ShadowToast.getTextOfLatestToast());
        assertEquals("Error!!!", entry("btnC btn0 btnDiv btn0 btnRes"));
        assertEquals("Error!!!", entry(STATISTICS + " btnCeil"));
    }

    @Test
    public void stateSurvivesRecreation()
    {
        // Mode, angle unit, entry text and memory flag must survive recreation. After a second
        // recreation, so must the OCT radix and the BYTE word size, reached by three size presses
        // from QWORD.
        press(SCIENTIFIC + " btnOpt2 btn5 btnRes btnMAdd btn3");
        controller.recreate();
        assertEquals("Scientific", text("btnOpt1"));
        assertEquals("DEG", text("btnOpt2"));
        assertEquals("3", text("etIOText"));
        assertTrue(text("tvNotification").contains("MEM"));
        assertEquals("0.5", entry("btnC btnSin btn3 btn0 btnBra btnRes"));
        press("btnOpt1 btnOpt2 btnOpt3 btnOpt3 btnOpt3");
        controller.recreate();
        assertEquals("OCT", text("btnOpt2"));
        assertEquals("BYTE", text("btnOpt3"));
        assertTrue(text("tvNotification").contains("MEM"));
    }

    @Test
    public void operatorsReplaceEachOtherAndCeCountsFromTheLastOperator()
    {
        // Consecutive operators keep only the last one, an operator on an empty entry is dropped,
        // and a second dot in one number is ignored. CE removes 2.5 back to the + before it, and a
        // dot starting an operand still evaluates: 1+0.5 = 1.5.
        assertEquals("5x", entry("btn5 btnAdd btnSub btnMul"));
        assertEquals("", entry("btnC btnAdd"));
        assertEquals("1.23", entry("btnC btn1 btnDot btn2 btnDot btn3"));
        assertEquals("1+", entry("btnC btn1 btnAdd btn2 btnDot btn5 btnCE"));
        assertEquals("1.5", entry("btnDot btn5 btnRes"));
    }

    @Test
    public void bracketsAreCountedAndImplyMultiplication()
    {
        // ((1+2)x3) = 9 shows that the key closes brackets only while some are open. Deleting a
        // closing bracket reopens it. A digit after ), a bracket after a digit, and π between
        // digits each insert x.
        assertEquals("9", entry("btnBra btnBra btn1 btnAdd btn2 btnBra btnMul btn3 btnBra btnRes"));
        assertEquals("(2)", entry("btnC btnBra btn2 btnBra btnBak btnBra"));
        assertEquals("(1)x2", entry("btnC btnBra btn1 btnBra btn2"));
        assertEquals("2x(", entry("btnC btn2 btnBra"));
        assertEquals("2x\u03C0x3", entry("btnC " + SCIENTIFIC + " tBtnSelKeypad btn2 btnSqrt btn3"));
    }

    @Test
    public void functionsWrapTheLastOperand()
    {
        press(SCIENTIFIC);
        assertEquals("12+ceil(34)", entry("btn1 btn2 btnAdd btn3 btn4 btnCeil"));
        assertEquals("2xceil(3.5)", entry("btnC btn2 btnMul btn3 btnDot btn5 btnCeil"));
        assertEquals("5-ceil(2.5)", entry("btnC btn5 btnSub btn2 btnDot btn5 btnCeil"));
        assertEquals("7\u00F7abs(2)", entry("btnC btn7 btnDiv btn2 btnAbs"));
        assertEquals("ceil(", entry("btnC btnCeil"));
        assertEquals("2+ceil(", entry("btnC btn2 btnAdd btnCeil"));
    }

    @Test
    public void radixPrefixesReadEachBase()
    {
        // In OCT, 8 is disabled, 17+1 = 20 octal (16 decimal) and 7 AND 3 = 3. In BIN, 2 is
        // disabled, 101+1 = 110 and 11 AND 10 = 10. In HEX, ff shows as 377 octal and btnXpY
        // enters b.
        press(PROGRAMMER + " btnOpt2");
        assertEquals("OCT", text("btnOpt2"));
        assertFalse(view("btn8").isEnabled());
        assertEquals("20", entry("btn1 btn7 btnAdd btn1 btnRes"));
        assertEquals("dec:0000000000000000016", text("tvResult"));
        assertEquals("3", entry("btnC btn7 btnSinh btn3 btnRes"));
        press("btnOpt2");
        assertFalse(view("btn2").isEnabled());
        assertEquals("110", entry("btnC btn1 btn0 btn1 btnAdd btn1 btnRes"));
        assertEquals("10", entry("btnC btn1 btn1 btnSinh btn1 btn0 btnRes"));
        press("btnOpt2");
        assertEquals("ff", entry("btnC btnExp btnExp btnRes"));
        assertEquals("oct:0000000000000000000377", text("tvOctal"));
        assertEquals("b", entry("btnC btnXpY btnMul btn1 btnRes"));
    }

    @Test
    public void wordSizesNarrowTheResult()
    {
        // Each size press narrows the register from QWORD to DWORD, WORD and BYTE, and results
        // wrap. In WORD, 40000 − 65536 = -25536. In BYTE, 300 − 256 = 44 (binary 0010 1100) and
        // 200 − 256 = -56 (binary 1100 1000). The preview already shows the wrapped 044 before
        // equals.
        press(PROGRAMMER + " btn5");
        assertEquals("bin:0000 0000 0000 0000 0000 0000 0000 0000\n0000 0000 0000 0000 0000 0000 0000 0101",
                text("tvBinary"));
        press("btnOpt3");
        assertEquals("DWORD", text("btnOpt3"));
        assertEquals("2147483647", entry("btnC btn4 btn2 btn9 btn4 btn9 btn6 btn7 btn2 btn9 btn7 btnRes"));
        assertEquals("hex:7fffffff", text("tvHexa"));
        press("btnOpt3");
        assertEquals("WORD", text("btnOpt3"));
        assertEquals("-25536", entry("btnC btn4 btn0 btn0 btn0 btn0 btnRes"));
        press("btnOpt3");
        assertEquals("BYTE", text("btnOpt3"));
        press("btnC btn3 btn0 btn0");
        assertEquals("dec:044", text("tvResult"));
        assertEquals("bin:0010 1100", text("tvBinary"));
        assertEquals("44", entry("btnRes"));
        assertEquals("-56", entry("btnC btn2 btn0 btn0 btnRes"));
        assertEquals("bin:1100 1000", text("tvBinary"));
    }

    @Test
    public void errorPathsKeepTheEntryUsable()
    {
        // After the invalid-format error the entry stays editable, so 5+2 = 7. The 0÷0 preview
        // shows 0 rather than an error. Equals on an empty Statistics entry adds nothing, so max
        // of the still-empty list then fails.
        assertEquals("7", entry("btn5 btnAdd btnRes btn2 btnRes"));
        press("btnC btn0 btnDiv btn0");
        assertEquals("0", text("tvResult"));
        assertEquals("", entry(STATISTICS + " btnRes"));
        assertEquals("", text("tvResult"));
        assertEquals("Error!!!", entry("btnSin"));
    }

    @Test
    public void countersAndTheSecondKeypadSurviveRecreation()
    {
        // The open-bracket count and the second keypad survive recreation: CE still trims to (2+,
        // the bracket key then closes it, and btnCeil still reads floor.
        press(SCIENTIFIC + " tBtnSelKeypad btnBra btn2 btnAdd btn3");
        controller.recreate();
        assertEquals("floor", text("btnCeil"));
        assertEquals("(2+", entry("btnCE"));
        assertEquals("(2+4)", entry("btn4 btnBra"));
    }
}
