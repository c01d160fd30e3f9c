package com;

import com.qq.sms.a_2;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/* SMS Sending manager */
public final class SmsSender implements Runnable
{
    /* State */
    public int state;

    /* Message queue */
    public Vector messageQueue = new Vector();

    /* Pending message to be sent out */
    public String[] pendingMessage;

    /* Controller */
    a_2 smsConnectionFactory;

    /* Flag to stop the main loop */
    public boolean stopped = false;

    /* Last message sending time */
    public long lastSendTime;

    /* Operation result */
    public int lastResult = 0;
    
    /**
     * Constructor
     */
    public SmsSender()
    {
        /* Reset all params */
        smsConnectionFactory = new a_2(MainMidlet.instance);

        /* Retrieve current terminal's method */
        state = smsConnectionFactory.f();

        /* Start a new thread to manage the sms sending*/
        new Thread(this).start();
    }

    /**
     * Prepare a message
     */
    public final void prepareMessage(String gameServiceNo, String role, String money, String sellTime, int index)
    {
        /* Check SMS sending method */
        switch (state)
        {
            /* Standard sending method */
            case 0:

                /* Retrieve sms service info */
                String smsCodes[] = smsConnectionFactory.a(index);

                /* Generate message */
                String type;

                // The same type tag appears twice in the payload, after the role and again at the
                // very end.
                type = "Z600";

                /* Generate message */
                pendingMessage =
                        /* Pay */
                        new String[]{smsCodes[0] + " " + gameServiceNo + " " + role + " " + type + " " + smsConnectionFactory.a() + " "
                                + smsConnectionFactory.b() + " "
                                + smsConnectionFactory.d() + " " + smsConnectionFactory.c() + " "
                                + smsConnectionFactory.e() + " " + money + " " + sellTime + " " + type,

                                /* Send to */
                                smsCodes[1]
                        };

                // pendingMessage holds exactly two entries: the payload text first and the
                // destination number second. The worker thread reads it in that order.
                break;

            /* X+method */
            case 1:
                /* Generate messages */
                pendingMessage = smsConnectionFactory.a(Integer.parseInt(sellTime), Integer.parseInt(gameServiceNo));

                /* Check operation result */
                if (pendingMessage == null || pendingMessage[0] == null || pendingMessage[1] == null)
                {
                    // Any state other than 0 or 1 hits the default branch, so after this every
                    // later prepareMessage call leaves pendingMessage unchanged.
                    state = -1;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Flush the message in queue
     */
    public final void flushMessage()
    {
        /* Add the pending message into the queue */
        enqueue(pendingMessage);
    }

    /**
     * Shutdown
     */
    public final void shutdown()
    {
        /* Stop the sender processing */
        signalStop();
    }

    /**
     * Add an item to the end of the Vector.
     *
     * @param item : The item to be added
     */
    private synchronized void enqueue(final String[] item)
    {
        /* add the element to the end of the queue.*/
        messageQueue.addElement(item);

        /* Notify observers that the queue has changed */
        notify();
    }

    /**
     * Signal that the task should stop.
     */
    private synchronized void signalStop()
    {
        /* Set the stop flag */
        stopped = true;

        /* Wake up the waiting thread */
        notify();
    }

    /**
     * Release all the elements in the queue as well as the queue itself.
     */
    private void releaseQueue()
    {
        // This runs only after the loop has exited. Anything still queued is discarded unsent, and
        // messageQueue stays null afterwards.
        messageQueue.removeAllElements();
        messageQueue = null;
    }

    /**
     * Main implementation method for the thread
     */
    public final void run()
    {
        // Each pass takes exactly one message under the lock and sends it outside the lock, so
        // enqueue is not blocked while the radio is busy.
        while (!stopped)
        {
        	String task[];
        	String message;
        	String number;
            synchronized (this)
            {
                /* Wait till the queue has new elements */
                while (messageQueue.size() == 0)
                {
                    // An interrupt is swallowed and the size check repeats, so a spurious wake-up
                    // never takes from an empty queue.
                    try
                    {
                        /* Wait for objects enter in queue */
                        wait();

                        /* Check for stopped thread flag */
                        if (stopped)
                        {
                            break;
                        }
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }

                /* Check for stopped thread flag */
                if (stopped)
                {
                    // A stop request wins over queued messages, even when the queue is not empty.
                    break;
                }

                /* Take the first message */
                task = (String[]) messageQueue.elementAt(0);
                // Each queued item must have at least two entries. A null item from flushing an
                // unprepared message would throw here and end the worker thread.
                message = task[0];
                number = task[1];

                /* Remove the task from the queue */
                messageQueue.removeElementAt(0);
            }

            /* Send out message */
            lastResult = sendSms(message, number);
        }

        /* Release all the elements in the queue as well as the queue itself. */
        releaseQueue();
    }

    /**
     * Method that sends sms.
     */
    private int sendSms(String text, String addr)
    {
        /* Store sms result */
        int result;

        MessageConnection connection;
        TextMessage message;
        String smsAddress = "sms://" + addr;

        try
        {
            /* Retrieve mobile connection */
            connection = (MessageConnection) Connector.open(smsAddress);

            /* Create a specific message */
            message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setAddress(smsAddress);

            /* Add text to message */
            message.setPayloadText(text);

            /* Store current time */
            lastSendTime = System.currentTimeMillis();

            /* To send a sms message */
            connection.send(message);

            /* Close the connection */
            connection.close();

            /* Assign result */
            result = 1;
        }
        catch (Exception e)
        {
            /* Assign result */
            result = 2;
        }

        // 1 means the send completed and 2 means any exception was raised. lastResult stays 0
        // until the first send finishes.
        return result;
    }
}
