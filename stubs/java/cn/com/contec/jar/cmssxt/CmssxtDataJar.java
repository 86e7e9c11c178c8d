package cn.com.contec.jar.cmssxt;

/**
 * Stand-in for the Contec CMSSXT SDK's glucose reading (vendor code not available).
 */
public class CmssxtDataJar {
    /** Glucose in mmol/L. */
    public double m_data;
    /** When the meter stored it, as "MM-dd HH:mm". */
    public String m_saveDate;

    @Override
    public String toString() {
        return m_saveDate + " " + m_data + " mmol/L";
    }
}
