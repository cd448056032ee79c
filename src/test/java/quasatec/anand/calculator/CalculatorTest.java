package quasatec.anand.calculator;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest
{
    private Calculator calculator;

    @Before
    public void startCalculator()
    {
        calculator = Robolectric.setupActivity(Calculator.class);
    }

    private View view(String name)
    {
        return calculator.findViewById(calculator.getResources().getIdentifier(name, "id", calculator.getPackageName()));
    }

    private String text(String name)
    {
        return ((TextView) view(name)).getText().toString();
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
}
