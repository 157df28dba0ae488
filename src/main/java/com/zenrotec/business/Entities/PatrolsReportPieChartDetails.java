/*
 * A serializable patrol report with two lists: pie items with their counts, and table rows that
 * each hold counts by Type.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

/**
 * One community's patrol report: PieDate holds the pie's items (on time, late, missed, done, in
 * that order), PieTable one row per patrol with its counts by Type.
 */
public class PatrolsReportPieChartDetails implements Serializable {
    /**
     * Both lists stay null when never set, so check them before iterating.
     */
    public List<PieDateBean> PieDate;
    public List<PieTableBean> PieTable;

    public List<PieDateBean> getPieDate() {
        return PieDate;
    }

    public List<PieTableBean> getPieTable() {
        return PieTable;
    }

    public static class PieDateBean implements Serializable {
        public String Name;
        /**
         * A primitive, so a missing count reads 0.
         */
        public int Count;

        public String getName() {
            return Name;
        }

        public int getCount() {
            return Count;
        }
    }

    public static class PieTableBean implements Serializable {
        public String Name;
        /**
         * A Type missing from Data has no entry to read for that row.
         */
        public List<DataBean> Data;

        public String getName() {
            return Name;
        }

        public List<DataBean> getData() {
            return Data;
        }

        /**
         * A count of one Type: 0, 1, 3 and 4 are shown.
         */
        public static class DataBean implements Serializable {
            /**
             * Type and Count are primitives and default to 0, so an unset Type reads as 0, which
             * is one of the shown types.
             */
            public int Type;
            public int Count;

            public int getType() {
                return Type;
            }

            public int getCount() {
                return Count;
            }
        }
    }
}
