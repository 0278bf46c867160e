/*
 * Declares an activity with no members, so it only runs AppCompatActivity's default behaviour.
 */
package ca.elreno.pillpal;

import androidx.appcompat.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {}
