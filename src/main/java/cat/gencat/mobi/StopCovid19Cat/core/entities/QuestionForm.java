/*
 * A questionnaire record that Gson maps to and from JSON and that Java serialization can write.
 * Its top-level fields hold identity, contact, location, timestamps, a form version and an integer
 * classification. The nested Form holds four page objects, each with its own answer fields and
 * integer code constants. Every field is a plain value with a getter and setter, and no setter
 * checks ranges or codes. Any field type added later must also be Serializable, or Java
 * serialization of the record fails with NotSerializableException.
 */
package cat.gencat.mobi.StopCovid19Cat.core.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionForm implements Serializable {

    /**
     * Codes 0 to 3 for documentIdType. That field starts at DocumentIdTypeHealth (0), and
     * setDocumentIdType accepts any int.
     */
    public static final int DocumentIdTypeHealth = 0;
    public static final int DocumentIdTypeNIF = 1;
    public static final int DocumentIdTypeNIE = 2;
    public static final int DocumentIdTypePassport = 3;

    /**
     * Fourth page with one yes/no answer, false by default and written under the JSON key in the
     * annotation.
     */
    public static final class Page4 implements Serializable {

        @SerializedName(value = "estado_actividades_basicas")
        protected boolean estadoActividadesBasicas = false;

        public boolean isEstadoActividadesBasicas() {
            return estadoActividadesBasicas;
        }

        public void setEstadoActividadesBasicas(boolean estadoActividadesBasicas) {
            this.estadoActividadesBasicas = estadoActividadesBasicas;
        }
    }

    /**
     * Third page: temperature as a code from 0 to 7, a cough flag, and two int answers that start
     * at 1.
     */
    public static final class Page3 implements Serializable {

        /**
         * Temperature codes rise by one in declaration order, and 0 is the undefined value that
         * temperatura starts with.
         */
        public static final int TemperaturaIndefinida = 0;
        public static final int Temperatura360 = 1;
        public static final int Temperatura370 = 2;
        public static final int Temperatura375 = 3;
        public static final int Temperatura380 = 4;
        public static final int Temperatura385 = 5;
        public static final int Temperatura390 = 6;
        public static final int Temperatura395 = 7;

        /**
         * The feeling codes run from 1 to 4 with no zero entry, so an int value of 0 matches none
         * of them.
         */
        public static final int SensacionBien = 1;
        public static final int SensacionNormal = 2;
        public static final int SensacionMal = 3;
        public static final int SensacionMuyMal = 4;

        /**
         * The default 0 equals TemperaturaIndefinida.
         */
        @SerializedName(value = "actual_temperatura")
        protected int temperatura = 0;

        @SerializedName(value = "actual_tos")
        protected boolean actualTos = false;

        /**
         * The default 1 has the same value as SensacionBien.
         */
        @SerializedName(value = "actual_malestar_general")
        protected int actualMalestarGeneral = 1;

        /**
         * The default 1 is the same value as SensacionBien, like actualMalestarGeneral.
         */
        @SerializedName(value = "actual_dificultad_respiratoria")
        protected int actualDificultadRespiratoria = 1;

        public int getActualDificultadRespiratoria() {
            return actualDificultadRespiratoria;
        }

        public void setActualDificultadRespiratoria(int actualDificultadRespiratoria) {
            this.actualDificultadRespiratoria = actualDificultadRespiratoria;
        }

        public int getActualMalestarGeneral() {
            return actualMalestarGeneral;
        }

        public void setActualMalestarGeneral(int actualMalestarGeneral) {
            this.actualMalestarGeneral = actualMalestarGeneral;
        }

        public int getTemperatura() {
            return temperatura;
        }

        /**
         * Any int is stored, so a value outside codes 0 to 7 goes into the JSON unchanged.
         */
        public void setTemperatura(int temperatura) {
            this.temperatura = temperatura;
        }

        public boolean isActualTos() {
            return actualTos;
        }

        public void setActualTos(boolean actualTos) {
            this.actualTos = actualTos;
        }
    }

    /**
     * Second page: age and gender as ints, then symptom, chronic-condition and situation flags.
     * Every boolean is false and both ints are 0 until they are set.
     */
    public static final class Page2 implements Serializable {

        /**
         * The gender codes start at 0, which is also genero's default, so an unset gender reads as
         * GeneroIndefinido.
         */
        public static final int GeneroIndefinido = 0;
        public static final int GeneroHombre = 1;
        public static final int GeneroMujer = 2;

        /**
         * Age is a plain int with a default of 0, and setEdad puts no bounds on it.
         */
        @SerializedName(value = "edad")
        protected int edad = 0;
        @SerializedName(value = "genero")
        protected int genero = 0;

        @SerializedName(value = "sintoma_dispnea")
        protected boolean sintomaDispnea = false;
        @SerializedName(value = "sintoma_hemoptisi")
        protected boolean sintomaHemoptisi = false;
        @SerializedName(value = "sintoma_dolor_costado")
        protected boolean sintomaDolorCostado = false;

        @SerializedName(value = "enfermedad_diabetes")
        protected boolean enfermedadDiabetes = false;
        @SerializedName(value = "enfermedad_cardiovascular")
        protected boolean enfermedadCardiovascular = false;
        @SerializedName(value = "enfermedad_hepatica_cronica")
        protected boolean enfermedadHepaticaCronica = false;
        @SerializedName(value = "enfermedad_pulmonar_cronica")
        protected boolean enfermedadPulmonarCronica = false;
        @SerializedName(value = "enfermedad_renal_cronica")
        protected boolean enfermedadRenalCronica = false;
        @SerializedName(value = "enfermedad_neuro_cronica")
        protected boolean enfermedadNeuroCronica = false;
        @SerializedName(value = "enfermedad_inmunodeficiencia")
        protected boolean enfermedadInmunodeficiencia = false;
        @SerializedName(value = "enfermedad_cancer")
        protected boolean enfermedadCancer = false;

        @SerializedName(value = "situacion_medicado_inmunodepresores")
        protected boolean situacionMedicadoInmunodepresores = false; //Toma medicamentos inmunodepresores
        @SerializedName(value = "situacion_embarazada")
        protected boolean situacionEmbarazada = false;
        @SerializedName(value = "situacion_postparto")
        protected boolean situacionPostparto = false;
        /**
         * The JSON key is spelled as written in the annotation, which differs from the field and
         * accessor names, so JSON readers and writers must use the annotation's spelling.
         */
        @SerializedName(value = "situacion_lactacia")
        protected boolean situacionLactancia = false;

        public boolean isEnfermedadCancer() {
            return enfermedadCancer;
        }

        public boolean isEnfermedadCardiovascular() {
            return enfermedadCardiovascular;
        }

        public boolean isEnfermedadDiabetes() {
            return enfermedadDiabetes;
        }

        public boolean isEnfermedadHepaticaCronica() {
            return enfermedadHepaticaCronica;
        }

        public boolean isEnfermedadInmunodeficiencia() {
            return enfermedadInmunodeficiencia;
        }

        public boolean isEnfermedadNeuroCronica() {
            return enfermedadNeuroCronica;
        }

        public boolean isEnfermedadPulmonarCronica() {
            return enfermedadPulmonarCronica;
        }

        public boolean isEnfermedadRenalCronica() {
            return enfermedadRenalCronica;
        }

        public boolean isSintomaDispnea() {
            return sintomaDispnea;
        }

        public boolean isSintomaDolorCostado() {
            return sintomaDolorCostado;
        }

        public boolean isSintomaHemoptisi() {
            return sintomaHemoptisi;
        }

        public boolean isSituacionEmbarazada() {
            return situacionEmbarazada;
        }

        public boolean isSituacionLactancia() {
            return situacionLactancia;
        }

        public boolean isSituacionMedicadoInmunodepresores() {
            return situacionMedicadoInmunodepresores;
        }

        public boolean isSituacionPostparto() {
            return situacionPostparto;
        }

        public int getEdad() {
            return edad;
        }

        public int getGenero() {
            return genero;
        }

        /**
         * Negative or very large ages are stored as given.
         */
        public void setEdad(int edad) {
            this.edad = edad;
        }

        public void setEnfermedadCancer(boolean enfermedadCancer) {
            this.enfermedadCancer = enfermedadCancer;
        }

        public void setEnfermedadCardiovascular(boolean enfermedadCardiovascular) {
            this.enfermedadCardiovascular = enfermedadCardiovascular;
        }

        public void setEnfermedadDiabetes(boolean enfermedadDiabetes) {
            this.enfermedadDiabetes = enfermedadDiabetes;
        }

        public void setEnfermedadHepaticaCronica(boolean enfermedadHepaticaCronica) {
            this.enfermedadHepaticaCronica = enfermedadHepaticaCronica;
        }

        public void setEnfermedadInmunodeficiencia(boolean enfermedadInmunodeficiencia) {
            this.enfermedadInmunodeficiencia = enfermedadInmunodeficiencia;
        }

        public void setEnfermedadNeuroCronica(boolean enfermedadNeuroCronica) {
            this.enfermedadNeuroCronica = enfermedadNeuroCronica;
        }

        public void setEnfermedadPulmonarCronica(boolean enfermedadPulmonarCronica) {
            this.enfermedadPulmonarCronica = enfermedadPulmonarCronica;
        }

        public void setEnfermedadRenalCronica(boolean enfermedadRenalCronica) {
            this.enfermedadRenalCronica = enfermedadRenalCronica;
        }

        /**
         * No check against GeneroIndefinido, GeneroHombre or GeneroMujer, so any int is kept.
         */
        public void setGenero(int genero) {
            this.genero = genero;
        }

        public void setSintomaDispnea(boolean sintomaDispnea) {
            this.sintomaDispnea = sintomaDispnea;
        }

        public void setSintomaDolorCostado(boolean sintomaDolorCostado) {
            this.sintomaDolorCostado = sintomaDolorCostado;
        }

        public void setSintomaHemoptisi(boolean sintomaHemoptisi) {
            this.sintomaHemoptisi = sintomaHemoptisi;
        }

        public void setSituacionEmbarazada(boolean situacionEmbarazada) {
            this.situacionEmbarazada = situacionEmbarazada;
        }

        public void setSituacionLactancia(boolean situacionLactancia) {
            this.situacionLactancia = situacionLactancia;
        }

        public void setSituacionMedicadoInmunodepresores(boolean situacionMedicadoInmunodepresores) {
            this.situacionMedicadoInmunodepresores = situacionMedicadoInmunodepresores;
        }

        public void setSituacionPostparto(boolean situacionPostparto) {
            this.situacionPostparto = situacionPostparto;
        }

    }

    /**
     * First page: four yes/no answers, each false until set, under the JSON keys in their
     * annotations.
     */
    public static final class Page1 implements Serializable {

        @SerializedName(value = "fiebre")
        protected boolean fiebre = false;
        @SerializedName(value = "tos_persistente")
        protected boolean tosPersistente = false;
        /**
         * This is a boolean under key "dificultad_respiratoria", unlike Page3's int under
         * "actual_dificultad_respiratoria". The two sit in different page objects, so their keys
         * cannot clash.
         */
        @SerializedName(value = "dificultad_respiratoria")
        protected boolean dificultadRespiratoria = false;
        @SerializedName(value = "malestar_general")
        protected boolean malestarGeneral = false;

        public boolean isDificultadRespiratoria() {
            return dificultadRespiratoria;
        }

        public boolean isFiebre() {
            return fiebre;
        }

        public boolean isMalestarGeneral() {
            return malestarGeneral;
        }

        public boolean isTosPersistente() {
            return tosPersistente;
        }

        public void setDificultadRespiratoria(boolean dificultadRespiratoria) {
            this.dificultadRespiratoria = dificultadRespiratoria;
        }

        public void setFiebre(boolean fiebre) {
            this.fiebre = fiebre;
        }

        public void setMalestarGeneral(boolean malestarGeneral) {
            this.malestarGeneral = malestarGeneral;
        }

        public void setTosPersistente(boolean tosPersistente) {
            this.tosPersistente = tosPersistente;
        }
    }

    /**
     * Holds the four pages as separate objects. Each starts null, so a form can be partly filled
     * page by page.
     */
    public static final class Form implements Serializable {

        /**
         * The page fields have no SerializedName, so under Gson's default naming their JSON keys
         * are the field names page1 to page4.
         */
        protected Page1 page1 = null;
        protected Page2 page2 = null;
        protected Page3 page3 = null;
        protected Page4 page4 = null;

        /**
         * Page getters return the stored object itself, or null if the page was never set, so
         * callers must check before reading answers.
         */
        public Page1 getPage1() {
            return page1;
        }

        public Page2 getPage2() {
            return page2;
        }

        public Page3 getPage3() {
            return page3;
        }

        public Page4 getPage4() {
            return page4;
        }

        /**
         * Page setters keep the reference they are given with no copy, so later changes through
         * the caller's reference show up in this form.
         */
        public void setPage1(Page1 page1) {
            this.page1 = page1;
        }

        public void setPage2(Page2 page2) {
            this.page2 = page2;
        }

        public void setPage3(Page3 page3) {
            this.page3 = page3;
        }

        public void setPage4(Page4 page4) {
            this.page4 = page4;
        }
    }



    /**
     * Classification codes 0 to 4, where 0 means not yet classified. The classification field
     * itself starts at Classification1, not 0.
     */
    public static final int ClassificationNotClassifiedYet = 0;
    public static final int Classification1 = 1;
    public static final int Classification2 = 2;
    public static final int Classification3 = 3;
    public static final int Classification4 = 4;

    /**
     * The id is written to JSON under "uuid".
     */
    @SerializedName(value = "uuid")
    protected String id = null;



    @SerializedName(value = "document_id")
    protected String documentId = null;

    /**
     * The IP address is written to JSON under "ip".
     */
    @SerializedName(value = "ip")
    protected String ipAddress = null;
    /**
     * language and address have no SerializedName, so under Gson's default naming they use their
     * field names as keys.
     */
    protected String language = null;
    @SerializedName(value = "full_name")
    protected String fullName = null;
    protected String address = null;
    /**
     * The float literal 0.0f widens to the double 0.0, so an unset location reads as latitude 0,
     * longitude 0, a valid coordinate pair.
     */
    @SerializedName(value = "location_latitude")
    protected double locationLatitude = 0.0f;
    @SerializedName(value = "location_longitude")
    protected double locationLongitude = 0.0f;
    @SerializedName(value = "mid")
    protected String mid = null;
    @SerializedName(value = "phone")
    protected String phone = null;
    @SerializedName(value = "alternative_phone")
    protected String alternativePhone = null;
    /**
     * The default is DocumentIdTypeHealth (0).
     */
    @SerializedName(value = "document_id_type")
    protected int documentIdType = DocumentIdTypeHealth;
    /**
     * Both timestamps start at 0 and change only through their own setters. No other setter
     * updates modifiedDateTimestamp.
     */
    @SerializedName(value = "created")
    protected long createdDateTimestamp = 0;
    @SerializedName(value = "modified")
    protected long modifiedDateTimestamp = 0;
    /**
     * The nested Form is serialized under the key "form" and is null until setForm is called.
     */
    protected Form form = null;
    @SerializedName(value = "form_version")
    protected String formVersion = null;
    /**
     * The default is Classification1, so a new record reads as classification 1, not
     * ClassificationNotClassifiedYet.
     */
    @SerializedName(value = "classification")
    protected int classification = Classification1;


    public String getAddress() {
        return address;
    }

    public String getAlternativePhone() {
        return alternativePhone;
    }

    /**
     * Returns 1 for a fresh instance until setClassification changes it.
     */
    public int getClassification() {
        return classification;
    }

    public long getCreatedDateTimestamp() {
        return createdDateTimestamp;
    }

    public String getDocumentId() {
        return documentId;
    }

    public int getDocumentIdType() {
        return documentIdType;
    }

    /**
     * Returns the stored Form object itself, so changes made to it through the return value change
     * this record.
     */
    public Form getForm() {
        return form;
    }

    public String getFormVersion() {
        return formVersion;
    }

    public String getFullName() {
        return fullName;
    }

    public String getId() {
        return id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getLanguage() {
        return language;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    public String getMid() {
        return mid;
    }

    public long getModifiedDateTimestamp() {
        return modifiedDateTimestamp;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlternativePhone(String alternativePhone) {
        this.alternativePhone = alternativePhone;
    }

    /**
     * Any int is accepted, not only codes 0 to 4.
     */
    public void setClassification(int classification) {
        this.classification = classification;
    }

    public void setCreatedDateTimestamp(long createdDateTimestamp) {
        this.createdDateTimestamp = createdDateTimestamp;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setDocumentIdType(int documentIdType) {
        this.documentIdType = documentIdType;
    }

    /**
     * The Form reference is kept as given, so sharing one Form between records shares its pages
     * too.
     */
    public void setForm(Form form) {
        this.form = form;
    }

    public void setFormVersion(String formVersion) {
        this.formVersion = formVersion;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Latitude and longitude are stored as given, with no range check.
     */
    public void setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public void setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * This is the only way modifiedDateTimestamp changes. Callers that edit other fields must set
     * it themselves if they want it current.
     */
    public void setModifiedDateTimestamp(long modifiedDateTimestamp) {
        this.modifiedDateTimestamp = modifiedDateTimestamp;
    }

    /**
     * Phone numbers are kept as the given strings, with no format check, and null is allowed.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
