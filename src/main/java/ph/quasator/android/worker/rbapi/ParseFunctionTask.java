/*
 * Parses a JSON array of string rows into UserFunction objects off the UI thread, then tells a
 * TaskListener the outcome. Each new object is appended to the shared DataProvider list. Rows are
 * positional: id, name, details, venue, latitude, longitude, start date and end date. The Boolean
 * result means error, not success.
 */
package ph.quasator.android.worker.rbapi;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import ph.quasator.android.model.UserFunction;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.TaskListener;

public class ParseFunctionTask extends AsyncTask<String, Void, Boolean>
{
    private final TaskListener taskListener;
    
    public ParseFunctionTask(TaskListener taskListener)
    {
        super();
        this.taskListener = taskListener;
    }
    
    @Override
    protected Boolean doInBackground(String... params)
    {
        boolean error = false;
        // The raw reply is the first execute argument. A null reply is an error and is never
        // parsed.
        String response = params[0];
        if (response != null)
        {
            try
            {
                final Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<List<String>>, so
                // Gson builds nested string lists.
                Type listType = new TypeToken<List<List<String>>>()
                {
                }.getType();
                List<List<String>> dataList = gson.fromJson(response,
                        listType);

                // Rows are appended without clearing the list first, so running the parse twice on
                // the same reply adds each function twice.
                for (List<String> data : dataList)
                {
                    UserFunction userFunction = new UserFunction();
                    // A row with fewer than eight entries throws IndexOutOfBoundsException, which
                    // the catch turns into an error. Rows added before that row stay in the list.
                    userFunction.setId(data.get(0));
                    userFunction.setName(data.get(1));
                    userFunction.setDetails(data.get(2));
                    userFunction.setVenue(data.get(3));
                    userFunction.setLatitude(data.get(4));
                    userFunction.setLongitude(data.get(5));
                    userFunction.setDateFrom(data.get(6));
                    userFunction.setDateTo(data.get(7));
                    DataProvider.getInstance().getUserFunctionList().add(
                            userFunction);
                }

            }
            catch (Exception e)
            {
                // Any parse or row failure ends the loop, and onPostExecute then calls
                // onTaskError.
                e.printStackTrace();
                error = true;
            }
        }
        else
        {
            error = true;
        }
        // true sends onTaskError; false means every row was added.
        return error;
    }
    
    @Override
    protected void onPostExecute(Boolean error)
    {
        if (error)
        {
            taskListener.onTaskError();
        }
        else
        {
            taskListener.onTaskSuccess();
        }
    }
}
