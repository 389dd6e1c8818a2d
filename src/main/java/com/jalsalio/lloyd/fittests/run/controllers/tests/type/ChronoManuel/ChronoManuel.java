package com.jalsalio.lloyd.fittests.run.controllers.tests.type.ChronoManuel;

import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;

public class ChronoManuel extends DefaultActivity {
}
