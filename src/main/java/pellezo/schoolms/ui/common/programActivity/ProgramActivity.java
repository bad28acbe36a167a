/*
 * Shows a class program as a list of day headers and time slots, and opens a detail screen when a
 * slot is tapped. onCreate builds the day and module label maps and, when online, creates the
 * program and agenda service objects. Results come back through onServiceSuccess, which tells the
 * two calls apart by comparing the service instance. The program result fills a ProgramAdapter,
 * while the agenda result is only stored in agendas and read when a slot is tapped, so the two
 * responses may arrive in either order. Subclasses supply runService.
 */
package pellezo.schoolms.ui.common.programActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.agenda.MSAgenda;
import pellezo.schoolms.model.agenda.MSAgendaModuleContents;
import pellezo.schoolms.model.program.MSProgram;
import pellezo.schoolms.model.program.MSProgramSLot;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public abstract class ProgramActivity extends BaseActivity {

    /**
     * Agenda contents for the slot most recently tapped; it is reset to null at the start of each
     * tap and sent as the "agenda" extra.
     */
    MSAgendaModuleContents agendaModuleContents;
    protected Context context = this;
    protected ProgramAdapter programAdapter;
    protected MSService serviceProgram;
    protected MSServiceManager manager;
    protected Map<String, String> MAP_DAY_NUMBER;
    protected Map<String, String> MAP_ID_MODULE;
    /**
     * Activity class that the slot Intent targets; it is not assigned in this class, so it must be
     * set before any slot is tapped.
     */
    protected Class nextClassActivity;
    /**
     * Per-day agenda list from agendaService, indexed by the same position as
     * MSProgramSLot.getDayNumber; it stays null until that response arrives.
     */
    private List<MSAgenda> agendas;
    protected MSService agendaService;
    /**
     * Raw "teacherOrParent" intent extra, handed to ProgramAdapter, which adds the class name to
     * slot rows only for "teacher".
     */
    String teacherOrParent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_activity);
        setAllTextsStyle((LinearLayout) findViewById(R.id.program_layout), "fonts/Montserrat-Regular.otf");
        teacherOrParent = getIntent().getStringExtra("teacherOrParent");

        // Keys are getDay_of_week values as strings; "0" maps to an empty label, and a value
        // outside 0 to 7 gets a null label from get.
        MAP_DAY_NUMBER = new HashMap<String, String>() {{
            put("0", "");
            put("1", getResources().getString(R.string.dayText1));
            put("2", getResources().getString(R.string.dayText2));
            put("3", getResources().getString(R.string.dayText3));
            put("4", getResources().getString(R.string.dayText4));
            put("5", getResources().getString(R.string.dayText5));
            put("6", getResources().getString(R.string.dayText6));
            put("7", getResources().getString(R.string.dayText7));
        }};

        // Module labels keyed by module id, from "1" to "12".
        MAP_ID_MODULE = new HashMap<String, String>() {{
            put("1", getResources().getString(R.string.moduleText1));
            put("2", getResources().getString(R.string.moduleText2));
            put("3", getResources().getString(R.string.moduleText3));
            put("4", getResources().getString(R.string.moduleText4));
            put("5", getResources().getString(R.string.moduleText5));
            put("6", getResources().getString(R.string.moduleText6));
            put("7", getResources().getString(R.string.moduleText7));
            put("8", getResources().getString(R.string.moduleText8));
            put("9", getResources().getString(R.string.moduleText9));
            put("10", getResources().getString(R.string.moduleText10));
            put("11", getResources().getString(R.string.moduleText11));
            put("12", getResources().getString(R.string.moduleText12));

        }};

        // Without a connection no service objects are created, so serviceProgram and agendaService
        // stay null.
        if (isInternetAvailable(context)) runServices();
    }

    /**
     * Creates the two MSService instances whose identities onServiceSuccess uses to route each
     * response; both are built with the argument 0.
     */
    private void runServices() {
        manager = MSServiceManager.getInstance();
        serviceProgram = new MSService(0);
        manager = MSServiceManager.getInstance();
        agendaService = new MSService(0);
    }

    public abstract void runService();

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        if (service == serviceProgram) {
            // The raw List cast reinterprets the generic list without checking its elements, so
            // each element must really be an MSProgram.
            List<MSProgram> programs = (List<MSProgram>) (List) data;
            programAdapter = new ProgramAdapter(this, teacherOrParent);
            boolean firstDay = true;
            // dayNumber is the program's position in the response, not its weekday; a tapped slot
            // uses it to index agendas.
            int dayNumber = 0;
            for (MSProgram program : programs) {
                // Example: for programs with day_of_week 3 then 4, the first is labelled dayText0
                // by the override below and the second gets the dayText4 string; their slots get
                // dayNumber 0 and 1.
                String day = MAP_DAY_NUMBER.get(Integer.toString(program.getDay_of_week()));
                // the first day of the list gets its own label
                if (firstDay) day = getResources().getString(R.string.dayText0);
                firstDay = false;

                // The label goes in as a section header and each slot follows it, tagged with its
                // index within the day, so headers and slots are interleaved in one flat list.
                programAdapter.addItem(day);
                int i = 0;
                for (MSProgramSLot programSlot : program.getProgram()) {
                    programSlot.setTag(i);
                    programSlot.setDay(day);
                    programSlot.setDayNumber(dayNumber);
                    programAdapter.addItem(programSlot);
                    i++;
                }
                dayNumber++;
                // A day with no slots gets the programText5 message after its header;
                // ProgramAdapter recognises that row by comparing its text with the same resource.
                if (program.getProgram().size() == 0) {
                    String msg = getResources().getString(R.string.programText5);
                    programAdapter.addItem(msg);
                }
            }
            final ListView programListview = (ListView) findViewById(R.id.programListview);
            programListview.setAdapter(programAdapter);

            programListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                    // Headers and messages are Strings, so only slot rows react; the exact-class
                    // check also ignores any subclass of MSProgramSLot.
                    Object obj = programListview.getItemAtPosition(position);
                    if (obj.getClass().equals(MSProgramSLot.class)) {
                        MSProgramSLot prog = (MSProgramSLot) obj;
                        String module = prog.getMsModule().getModule();
                        String colorHex = Constants.MAP_COLOR_MODULE.get(prog.getMsModule().getId_module());
                        // Same fallback colour as ProgramAdapter uses, so the detail header
                        // matches the row.
                        if (colorHex == null) colorHex = "#e9c258";
                        // Agendas may arrive after the program, or never; in that case no
                        // agenda contents are passed on.
                        agendaModuleContents = null;
                        if (agendas != null) {
                            int day = prog.getDayNumber();
                            // Example: with agendas of size 2, tapping a slot with dayNumber 2
                            // skips the lookup and sends a null agenda.
                            if(agendas.size() > day){
                                MSAgenda agenda = agendas.get(day);
                                // agendaModuleContents is cleared before each tap, so a day with
                                // no agenda entry sends no contents.
                                agendaModuleContents = agenda.findByModule(prog.getId_module());
                            }
                        }
                        // ProgramDetailsActivity reads program, module, color and agenda back by
                        // these keys; agenda may be null.
                        Intent intent = new Intent(context, nextClassActivity);
                        intent.putExtra("program", prog);
                        intent.putExtra("module", module);
                        intent.putExtra("color", colorHex);
                        intent.putExtra("agenda", agendaModuleContents);
                        startActivity(intent);
                    }
                }
            });
        } else if (service == agendaService) {
            // Only stored: the list already built is not refreshed, and agendas is read on the
            // next tap.
            this.agendas = (List<MSAgenda>) (List) data;
        }
    }
}
