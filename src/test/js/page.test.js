// La page telle que la charge le WebView, avec un ProgNatif qui note ses appels.
const { test } = require('node:test');
const assert = require('node:assert');
const { JSDOM } = require('jsdom');

async function ouvrir() {
	const appels = [];
	const dom = await JSDOM.fromFile(__dirname + '/../../main/assets/index.html', {
		runScripts: 'dangerously', resources: 'usable',
		beforeParse(window) {
			window.ProgNatif = new Proxy({}, { get: (_, nom) => (...args) => appels.push([nom, ...args]) });
		}
	});
	const page = dom.window;
	while (!page.lieux.length) await new Promise(fin => setTimeout(fin, 10));
	return { page, appels };
}

const texte = page => page.document.getElementById('liste').textContent;

test('code postal', async () => {
	const { page, appels } = await ouvrir();
	page.Get_marqueur_cp('75011');
	assert.deepStrictEqual(appels.map(a => a[0]), ['effacer_marqueur', 'ajouter_marqueur', 'ajouter_marqueur', 'afficher_marqueur']);
	const lieu = JSON.parse(appels[1][1]);
	assert.strictEqual(lieu.nom1, 'Le Zinc');
	for (const champ of ['nom2', 'adresse1', 'adresse2', 'tel', 'email', 'horaire', 'distance', 'lat', 'lon']) assert.ok(champ in lieu, champ);
	assert.match(texte(page), /Le Shaker/);

	appels.length = 0;
	page.Get_marqueur_cp('');
	assert.deepStrictEqual(appels.map(a => a[0]), ['effacer_marqueur']);
	assert.match(texte(page), /Aucun lieu/);
});

test('autour de moi', async () => {
	const { page, appels } = await ouvrir();
	page.Get_marqueur_current(45.75, 4.85);
	const lieux = appels.filter(a => a[0] == 'ajouter_marqueur').map(a => JSON.parse(a[1]));
	assert.deepStrictEqual(lieux.map(l => l.nom1), ['La Mixologie', 'Le Comptoir', 'Le Shaker', 'Le Zinc', 'Le Beffroi']);
	assert.strictEqual(lieux[0].distance, '2,0 km');
	page.Get_marqueur_cp('69002');
	assert.match(texte(page), /2,0 km/);
});

test('touche retour et carte absente', async () => {
	const { page, appels } = await ouvrir();
	page.autour_de_moi();
	page.appel_natif_retour();
	page.appel_natif_retour();
	page.afficherCarteHTML();
	page.Get_marqueur_cp('75011');
	assert.match(texte(page), /Le Zinc/);
	page.autour_de_moi();
	page.appel_natif_retour();
	page.appel_natif_retour();
	assert.deepStrictEqual(appels.map(a => a[0]), ['afficherCarte', 'masquerCarte', 'quitter', 'goToMyLocation', 'quitter']);
});
