/*
 * Runs a timer that checks the configured report time once a minute and, once per day after that
 * time, texts a daily and a monthly sales summary. onStartCommand schedules a TimerTask whose work
 * is posted to a Handler, so the checks run on the thread that started the service. Each tick
 * recomputes the day and month ranges into the shared date fields, then calls sendDailyReport and
 * sendMonthlyReport, which read them. A stored "SMSRapportEnvoye" flag is reset to "NON" before
 * the report time and set to "OUI" after sending, which limits the reports to one round per day.
 * Each report is handed to ServiceSMS as intent extras.
 */
package com.meldelor.stockgestionmagic.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.meldelor.stockgestionmagic.basedonnee.DepensesDao;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.TimeParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.util.FormatUtils;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.model.DetailsVentes;
import com.meldelor.stockgestionmagic.model.Ventes;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceCaisse extends Service {
    /**
     * Each timer tick fills these date fields just before the report methods run; the report
     * methods only read them.
     */
    private Date today;
    private Date dayStart;
    private Date dayEnd;
    private Date monthStart;
    private Date monthEnd;
    private Time reportTime;
    /**
     * Shared by all starts: each onStartCommand schedules one more task on it, and the cancel in
     * onDestroy discards every one.
     */
    Timer timer = new Timer();
    /**
     * Holds only the task scheduled by the latest start.
     */
    TimerTask reportTask;

    private void sendDailyReport() {
        // No message is built or sent for a day without sales.
        if (VentesDao.countBetween(dayStart, dayEnd) > 0) {
            Ventes totals = VentesDao.findTotalsBetween(dayStart, dayEnd);
            ArrayList<Ventes> bestClients = VentesDao.findClientTotals(dayStart, dayEnd, true);
            ArrayList<DetailsVentes> bestProducts = DetailsVentesDao.listTotalAmountByProduct(dayStart, dayEnd, true);
            ArrayList<DetailsVentes> bestProfitProducts = DetailsVentesDao.listTotalProfitByProduct(dayStart, dayEnd, true);
            ArrayList<DetailsVentes> bestQuantityProducts = DetailsVentesDao.listTotalQuantityByProduct(dayStart, dayEnd, true);
            // The heading date is read from DateValueDao again instead of from the today field.
            String DailyM = "Rapport des ventes du jour " + DateUtils.formatSqlDate(DateValueDao.getCurrentDate()) + "\n";
            DailyM += "Recette " + FormatUtils.formatPrice(totals.getSalesTotal()) + "\n";
            DailyM += "Bénéfice " + FormatUtils.formatPrice(totals.getProfitTotal()) + "\n";
            DailyM += "Crédit " + FormatUtils.formatPrice(totals.getCreditTotal()) + "\n";
            DailyM += "Somme reçue " + FormatUtils.formatPrice(totals.getAmountReceivedTotal()) + "\n";
            DailyM += "Heure première vente " + DateUtils.formatTimestamp(totals.getFirstSaleAt()) + "\n";
            DailyM += "Heure dernière vente " + DateUtils.formatTimestamp(totals.getLastSaleAt()) + "\n";
            // Each best client gets its own heading line, then its name and sales total, then a
            // blank line.
            if (bestClients.size() > 0) {
                for (Ventes vente : bestClients) {
                    DailyM += "Meilleur(s) client(s) : \n" + FormatUtils.nullToEmpty(vente.getClientName()) + " " + FormatUtils.formatPrice(vente.getSalesTotal()) + "\n\n";
                }
            }
            if (bestProducts.size() > 0) {
                for (DetailsVentes detailsVente : bestProducts) {
                    DailyM += "Meilleur(s) produit(s) en terme de recette : \n" + FormatUtils.nullToEmpty(detailsVente.getDesignation()) + " " + FormatUtils.formatPrice(detailsVente.getLineTotal()) + "\n\n";
                }
            }
            if (bestQuantityProducts.size() > 0) {
                for (DetailsVentes detailsVente : bestQuantityProducts) {
                    DailyM += "Meilleur(s) produit(s) en terme de quantités vendues: \n" + FormatUtils.nullToEmpty(detailsVente.getDesignation()) + " " + FormatUtils.formatDecimal(detailsVente.getQuantity()) + "\n\n";
                }
            }
            if (bestProfitProducts.size() > 0) {
                for (DetailsVentes detailsVente : bestProfitProducts) {
                    DailyM += "Meilleur(s) produit(s) en terme de bénéfice : \n" + FormatUtils.nullToEmpty(detailsVente.getDesignation()) + " " + FormatUtils.formatPrice(detailsVente.getBenefice()) + "\n\n";
                }
            }
            // The expense total is appended as is, without the formatPrice formatting used for the
            // other amounts.
            if (DepensesDao.countDepensesByDate(dayStart,dayEnd) > 0) {
                DailyM += "Montant des dépenses du jour: " + DepensesDao.getTotalMontant(dayStart,dayEnd).getTotalMontant()+"\n";
            }
            DailyM += "Stock Gestion Magic 1.0 \n La référence en gestion optimale de stock";
            // Sending needs both the granted boolean parameter and a stored phone number;
            // otherwise the text is built and dropped.
            if (ParametreBooleanDao.loadAccess("RapportGeneralQuoti").isAccessGranted()) {
                if (StringParameterTable.getParameter("NumeroRapportSMS") != null) {
                    String numSMS = StringParameterTable.getParameter("NumeroRapportSMS");
                    Intent intent = new Intent(this, ServiceSMS.class);
                    intent.putExtra("messageSMS", DailyM);
                    intent.putExtra("numberSMS", numSMS);
                    startService(intent);
                }

            }
        }

    }

    private void sendMonthlyReport() {
        // Unlike the daily report, this one is gated on a positive credit figure for the month
        // rather than on the number of sales.
        if (VentesDao.countCreditBetween(monthStart, monthEnd).signum() > 0) {
            String monthlyM = new String();
            // getMonth is zero-based, so January passes 0 to getMonthName.
            monthlyM = "Rapport mensuel " + FormatUtils.getMonthName(monthStart.getMonth());
            // getYear counts from 1900, so adding 1900 gives the calendar year.
            monthlyM += " " + (monthStart.getYear() + 1900) + "\n";
            Ventes totals = VentesDao.findTotalsBetween(monthStart, monthEnd);
            ArrayList<Ventes> bestClients = VentesDao.findClientTotals(monthStart, monthEnd, true);
            ArrayList<DetailsVentes> bestProducts = DetailsVentesDao.listTotalAmountByProduct(monthStart, monthEnd, true);
            ArrayList<DetailsVentes> bestProfitProducts = DetailsVentesDao.listTotalProfitByProduct(monthStart, monthEnd, true);
            ArrayList<DetailsVentes> bestQuantityProducts = DetailsVentesDao.listTotalQuantityByProduct(monthStart, monthEnd, true);
            monthlyM += "Recette " + FormatUtils.formatPrice(totals.getSalesTotal()) + "\n";
            monthlyM += "Bénéfice " + FormatUtils.formatPrice(totals.getProfitTotal()) + "\n";
            monthlyM += "Crédit " + FormatUtils.formatPrice(totals.getCreditTotal()) + "\n";
            monthlyM += "Somme reçue " + FormatUtils.formatPrice(totals.getAmountReceivedTotal()) + "\n";
            if (bestClients.size() > 0) {
                for (Ventes vente : bestClients) {
                    monthlyM += "Meilleur(s) client(s) : \n" + FormatUtils.nullToEmpty(vente.getClientName()) + " " + FormatUtils.formatPrice(vente.getSalesTotal()) + "\n\n";
                }
            }
            if (bestProducts.size() > 0) {
                for (DetailsVentes detailsVente : bestProducts) {
                    monthlyM += "Meilleur(s) produit(s) en terme de recette : \n" + FormatUtils.nullToEmpty(detailsVente.getDesignation()) + " " + FormatUtils.formatPrice(detailsVente.getLineTotal()) + "\n\n";
                }
            }
            if (bestQuantityProducts.size() > 0) {
                for (DetailsVentes detailsVente : bestQuantityProducts) {
                    monthlyM += "Meilleur(s) produit(s) en terme de quantités vendues: \n" + FormatUtils.nullToEmpty(detailsVente.getDesignation()) + " " + FormatUtils.formatDecimal(detailsVente.getQuantity()) + "\n\n";
                }
            }
            if (bestProfitProducts.size() > 0) {
                for (DetailsVentes detailsVente : bestProfitProducts) {
                    monthlyM += "Meilleur(s) produit(s) en terme de bénéfice : \n" + FormatUtils.nullToEmpty(detailsVente.getDesignation()) + " " + FormatUtils.formatPrice(detailsVente.getBenefice()) + "\n\n";
                }
            }
            if (DepensesDao.countDailyDepenses(monthStart, monthEnd) > 0) {
                monthlyM += "Montant des dépenses du mois : " + DepensesDao.getTotalMontant(monthStart, monthEnd).getTotalMontant()+"\n";
            }
            monthlyM += "Stock Gestion Magic 1.0 \nLa référence en gestion optimale de stock";
            // Uses the same access parameter and phone number as the daily report.
            if (ParametreBooleanDao.loadAccess("RapportGeneralQuoti").isAccessGranted()) {
                if (StringParameterTable.getParameter("NumeroRapportSMS") != null) {
                    String numSMS = StringParameterTable.getParameter("NumeroRapportSMS");
                    Intent intent = new Intent(this, ServiceSMS.class);
                    intent.putExtra("messageSMS", monthlyM);
                    intent.putExtra("numberSMS", numSMS);
                    startService(intent);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer.cancel ends the timer thread and drops all scheduled tasks, including the ones
        // added by earlier starts.
        timer.cancel();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so this Handler posts each tick's work to the
        // main thread rather than the timer thread. That work includes the database reads and the
        // service starts.
        final Handler handler = new Handler();
        // Checks every minute whether the report time has passed; the reports are sent once per day
        reportTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read on every tick, so a changed report time takes effect within a
                        // minute.
                        reportTime = TimeParameterTable.getParameter("HeureRapportGeneralQuoti");
                        Time currentTime = DateValueDao.getCurrentTime();
                        today = DateValueDao.getCurrentDate();
                        dayStart = today;
                        // The Date constructor rolls overflowing fields over, so on a month's last
                        // day, the day plus one becomes the 1st of the next month.
                        dayEnd = new Date(today.getYear(), today.getMonth(), today.getDate() + 1);
                        monthStart = new Date(today.getYear(), today.getMonth(), 1);
                        // In December, month 11 plus one is 12, which rolls into January of the
                        // next year, so the range still ends at the next month's first day.
                        monthEnd = new Date(today.getYear(), today.getMonth() + 1, 1);
                        // A time exactly equal to the report time matches neither branch, so that
                        // tick does nothing.
                        if (currentTime.before(reportTime)) {
                            StringParameterTable.updateParameter("NON", "SMSRapportEnvoye");
                        } else if (currentTime.after(reportTime)) {
                            // Expects the flag to hold a value already; the first tick that runs
                            // before the report time writes it.
                            if (StringParameterTable.getParameter("SMSRapportEnvoye").equals("NON")) {
                                sendDailyReport();
                                sendMonthlyReport();
                                // Set after both calls whether or not either report was sent, so a
                                // day with no sales is not tried again later that day.
                                StringParameterTable.updateParameter("OUI", "SMSRapportEnvoye");
                            }
                            // This only runs the base lifecycle callback; it neither stops the
                            // service nor cancels the timer.
                            ServiceCaisse.super.onDestroy();
                        }
                    }
                });
            }
        };
        // Runs the first time at once, then every 60000 ms (1 × 60 × 1000).
        timer.schedule(reportTask, 0, 1 * 60 * 1000);

        // START_STICKY asks the system to restart the service after it is killed, calling
        // onStartCommand again with a null intent, which this code does not read.
        return START_STICKY;
    }
}
