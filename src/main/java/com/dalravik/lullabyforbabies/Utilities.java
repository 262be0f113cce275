package com.dalravik.lullabyforbabies;

/**
 * Custom Utilities to format Time in audio player application.
 */
public class Utilities {

	/***
	 * 1000 milliseconds = 1 second
	 * 60 second = 1 minute
	 * 60 min = 1 hour
	 * @param milliseconds duration in milliseconds
	 * @return the duration as [hours:]minutes:seconds
	 */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
            int hours = (int)( milliseconds / (1000*60*60));
            // 125,000 ms yields 0 hours, 2 minutes and 5 seconds, printed as "2:05".
            int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
            int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
            // Add hours if there
            if(hours > 0){
                finalTimerString = hours + ":";
                // Prepending 0 to minutes after the hours if it is one digit
                if(minutes < 10){
                    finalTimerString = finalTimerString + "0";
                }
            }

            // Prepending 0 to seconds if it is one digit
            if(seconds < 10){
                secondsString = "0" + seconds;
            }else{
                secondsString = "" + seconds;}

            finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /** * Function to get Progress percentage
     * @param currentDuration current position in milliseconds
     * @param totalDuration total duration in milliseconds
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        // Both values are cut to whole seconds first: 30,500 of 61,000 ms gives 30/61, so 49.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);// calculating percentage
        // A total under one second makes the divisor 0; intValue then gives 0 for 0/0, else
        // Integer.MAX_VALUE.
        percentage =(((double)currentSeconds)/totalSeconds)*100;// return percentage
        return percentage.intValue();
    }

	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		totalDuration = totalDuration / 1000;
		// Progress 50 of 185,000 ms: 185 s, then 92 s, returned as 92,000 ms.
		currentDuration = (int) ((((double) progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}

}
