/*
 * Loads a single event by id from EventService when the network is available, and returns null
 * otherwise. A RestException, or a no-connection PEMSServiceException built from a string
 * resource, is passed to setException; any other exception just produces null without being
 * reported.
 */
package com.cisco.android.content.service.event;

import android.content.Context;

import com.cisco.android.pems.util.PEMSServiceException;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.remote.service.EventService;
import com.drarerio.android.content.BaseAsyncTaskLoader;
import com.drarerio.net.R;
import com.drarerio.net.common.NetworkAvailability;
import com.drarerio.net.common.RestException;

public class ViewEventLoaderTask extends BaseAsyncTaskLoader<EventInfo>
{
    private static final String LOG_TAG = ViewEventLoaderTask.class.getSimpleName();

    private final long mEventId;


    public ViewEventLoaderTask(final Context context, final long eventId)
    {
        super(context);
        mEventId = eventId;
    }


    @Override
    public EventInfo loadInBackground()
    {
        final Context context = getContext();

        if (NetworkAvailability.isAvailable(context))
        {
            try
            {
                final EventService service = new EventService(context);
                return service.getEvent(mEventId);
            }
            catch (final RestException e)
            {
                // Reported through the loader so the caller can tell a server error apart from a
                // plain missing result.
                setException(e);
            }
            catch (final Exception e)
            {
                // other errors yield no event
            }
        }
        else
        {
            setException(new PEMSServiceException(getContext().getString(R.string.message_no_internet_connection)));
        }

        return null;
    }
}
