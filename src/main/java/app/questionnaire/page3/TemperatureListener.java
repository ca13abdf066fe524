/*
 * Maps the checked temperature radio button to a QuestionForm.Page3 temperature constant and
 * writes it into the screen's temperature field, which saveAndContinue later checks and stores.
 * Each of the seven button ids has its own constant; any other id, or a cleared group, gives
 * TemperaturaIndefinida.
 */
package app.questionnaire.page3;

import android.widget.RadioGroup;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;

class TemperatureListener implements RadioGroup.OnCheckedChangeListener {
    final QuestionPage3Base screen;

    TemperatureListener(QuestionPage3Base screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // RadioGroup reports -1 when no button is checked, for example after clearCheck; that case
        // is handled by the else branch.
        if(checkedId != -1) {
            switch(checkedId){
                // Example: checking rb_temperature_37_5 sets screen.temperature to Temperatura375,
                // replacing any earlier choice.
                case R.id.rb_temperature_36:
                    screen.temperature = QuestionForm.Page3.Temperatura360;
                    break;
                case R.id.rb_temperature_37:
                    screen.temperature = QuestionForm.Page3.Temperatura370;
                    break;
                case R.id.rb_temperature_37_5:
                    screen.temperature = QuestionForm.Page3.Temperatura375;
                    break;
                case R.id.rb_temperature_38:
                    screen.temperature = QuestionForm.Page3.Temperatura380;
                    break;
                case R.id.rb_temperature_38_5:
                    screen.temperature = QuestionForm.Page3.Temperatura385;
                    break;
                case R.id.rb_temperature_39:
                    screen.temperature = QuestionForm.Page3.Temperatura390;
                    break;
                case R.id.rb_temperature_39_5:
                    screen.temperature = QuestionForm.Page3.Temperatura395;
                    break;
                default:
                    screen.temperature = QuestionForm.Page3.TemperaturaIndefinida;
                    break;
            }
        } else {
            screen.temperature = QuestionForm.Page3.TemperaturaIndefinida;
        }
    }
}
