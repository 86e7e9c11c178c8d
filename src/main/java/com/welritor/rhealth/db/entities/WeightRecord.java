/*
 * Carries one body-composition reading, which can only be built through Builder because the
 * constructor is private and there are no setters. The builder fills a scratch record, and build
 * copies its fields into a new one. A builder can therefore be reused, and later calls do not
 * change a record that was already built.
 */
package com.welritor.rhealth.db.entities;

/**
 * One scale reading of a user. A value the builder was not given stays null, so it is not saved.
 */
public class WeightRecord {
	private String userId;
	private Float weight;
	private Float fat;
	private Float hydration;
	private Float kcal;
	private Float muscle;
	private Float bone;
	private Float bmi;

	private WeightRecord() {
	}

	public Float getBmi() {
		return bmi;
	}

	public Float getBone() {
		return bone;
	}

	public Float getFat() {
		return fat;
	}

	public Float getHydration() {
		return hydration;
	}

	public Float getKcal() {
		return kcal;
	}

	public Float getMuscle() {
		return muscle;
	}

	public String getUserId() {
		return userId;
	}

	public Float getWeight() {
		return weight;
	}

	public static class Builder {
		private final WeightRecord record = new WeightRecord();

		public WeightRecord build() {
			WeightRecord r = new WeightRecord();
			r.userId = record.userId;
			r.weight = record.weight;
			r.fat = record.fat;
			r.hydration = record.hydration;
			r.kcal = record.kcal;
			r.muscle = record.muscle;
			r.bone = record.bone;
			r.bmi = record.bmi;
			return r;
		}

		/**
		 * Each float is boxed into its Float field, so a value that has been set is never null
		 * again, while an unset value stays null.
		 */
		public Builder buildBmi(float bmi) {
			record.bmi = bmi;
			return this;
		}

		public Builder buildBone(float bone) {
			record.bone = bone;
			return this;
		}

		public Builder buildFat(float fat) {
			record.fat = fat;
			return this;
		}

		public Builder buildHydration(float hydration) {
			record.hydration = hydration;
			return this;
		}

		public Builder buildKcal(float kcal) {
			record.kcal = kcal;
			return this;
		}

		public Builder buildMuscle(float muscle) {
			record.muscle = muscle;
			return this;
		}

		public Builder buildUserId(String userId) {
			record.userId = userId;
			return this;
		}

		/**
		 * Takes the weight as formatted text, e.g. "62.50".
		 */
		public Builder buildWeight(String weight) {
			// Float.valueOf parses the text, so "62.50" gives 62.5f. Text that is not a number
			// throws NumberFormatException, and null throws NullPointerException.
			record.weight = Float.valueOf(weight);
			return this;
		}
	}
}
